// Stand-in for Google Mobile Ads (not served by any registry here): the listener
// MobileAds.initialize reports completion to.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {

    void onInitializationComplete(InitializationStatus status);
}
