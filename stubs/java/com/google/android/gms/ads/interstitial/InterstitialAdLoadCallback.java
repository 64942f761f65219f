// Stand-in for Google Mobile Ads (not served by any registry here): the callback of
// InterstitialAd.load. The stand-in's load always succeeds and calls onAdLoaded on the main thread.
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {

    public void onAdLoaded(InterstitialAd interstitialAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
