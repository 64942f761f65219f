/*
 * Keeps DetailPostVideoActivity's interstitialAd in step with the latest load: it is set to the
 * loaded ad on success and to null when loading fails.
 */
package app.listeners

import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.dortetro.socplay.DetailPostVideoActivity

class InterstitialLoadCallback(val activity: DetailPostVideoActivity) : InterstitialAdLoadCallback() {
    override fun onAdFailedToLoad(adError: LoadAdError) {
        activity.interstitialAd = null
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
        activity.interstitialAd = interstitialAd
    }
}
