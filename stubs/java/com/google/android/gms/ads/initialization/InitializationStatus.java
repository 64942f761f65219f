// Stand-in for Google Mobile Ads (not served by any registry here): the status MobileAds hands
// to its start-up listener. The app reads nothing from it, so it holds nothing.
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap.
 */
public interface InitializationStatus {
}
