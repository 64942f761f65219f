/*
 * Shows MainActivity's ad layout when an ad loads and hides it when loading fails. The other ad
 * events are overridden with empty bodies and change nothing.
 */
package app.listeners

import android.view.View
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.LoadAdError
import com.dortetro.socplay.MainActivity

class MainAdListener(val activity: MainActivity) : AdListener() {

    override fun onAdClicked() {
    }

    override fun onAdClosed() {
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        activity.layoutAd.visibility = View.GONE
    }

    override fun onAdLoaded() {
        activity.layoutAd.visibility = View.VISIBLE
    }

    override fun onAdImpression() {
    }

    override fun onAdOpened() {
    }
}
