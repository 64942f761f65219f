// Stand-in for Google Mobile Ads (not served by any registry here): the events of a banner
// AdView. Every method does nothing until overridden; the stand-in's AdView reports only
// onAdLoaded.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
