/*
 * Full-screen ad callback for the idol screen. It ties the start of the next screen to what
 * happens to the interstitial, and writes the activity's interstitialAd field.
 */
package listeners

import android.content.Intent
import com.dortetro.socplay.DetailIdolActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

/**
 * Starts the intent once the interstitial is dismissed, or at once if it fails to show. The
 * activity's ad is cleared once shown, so the same ad is never shown twice.
 */
class StartActivityCallback(private val activity: DetailIdolActivity, private val intent: Intent?) :
    FullScreenContentCallback() {
    /**
     * Runs after the user closes the ad, so the next screen opens with no ad over it.
     */
    override fun onAdDismissedFullScreenContent() {
        activity.startActivity(intent)
    }

    /**
     * Cleared as soon as the ad shows, so the activity must load a new ad before another can show.
     */
    override fun onAdShowedFullScreenContent() {
        activity.interstitialAd = null
    }

    // An ad that cannot show (e.g. expired) is dropped and the intent is started at once.
    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
        activity.interstitialAd = null
        activity.startActivity(intent)
    }
}
