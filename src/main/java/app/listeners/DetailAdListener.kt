package app.listeners

import com.dortetro.socplay.DetailChannelActivity
import h2.l_2
import r2.a_2
import r2.b_2

/**
 * Ad load results are ignored; neither callback touches the activity.
 */
class DetailAdListener(private val activity: DetailChannelActivity) : b_2() {

    override fun onAdFailedToLoad(adError: l_2) {
    }

    override fun onAdLoaded(interstitialAd: a_2) {
    }

}
