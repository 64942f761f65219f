// Stand-in for Google Mobile Ads (not served by any registry here): the events of a full screen
// ad (interstitial, app open). Every method does nothing until overridden; the stand-in's show()
// reports shown, then dismissed.
package com.google.android.gms.ads;

/**
 * Lacks the real onAdClicked and onAdImpression.
 */
public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
