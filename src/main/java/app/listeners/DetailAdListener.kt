/*
 * Receives the interstitial ad load result for the detail channel screen; neither callback acts on
 * the loaded ad or on the error.
 */
package app.listeners

import com.dortetro.socplay.DetailChannelActivity
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class DetailAdListener(private val activity: DetailChannelActivity) : InterstitialAdLoadCallback() {

    override fun onAdFailedToLoad(adError: LoadAdError) {
    }

    override fun onAdLoaded(interstitialAd: InterstitialAd) {
    }

}
