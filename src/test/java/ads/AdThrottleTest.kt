/*
 * Checks the interstitial throttle's two-minute window by moving the last-shown time it keeps in
 * shared preferences.
 */
package ads

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdThrottleTest {
    @Test
    fun allowsAnAdAtMostOnceEveryTwoMinutes() {
        val app = RuntimeEnvironment.getApplication()
        val throttle = AdThrottle(app)
        // With no stored time the first call is allowed and records one, so the next call right
        // after is refused.
        assertTrue(throttle.shouldShowAd())
        assertFalse(throttle.shouldShowAd())
        // The throttle reads the wall clock: move the stored time back instead of waiting.
        val prefs = app.getSharedPreferences("tio_football", 0)
        val last = prefs.getLong("TAG_LAST_SHOW_AD", 0)
        // Moved back by 110 seconds, the time is still inside the window.
        prefs.edit().putLong("TAG_LAST_SHOW_AD", last - 110_000).commit()
        assertFalse(AdThrottle(app).shouldShowAd())
        prefs.edit().putLong("TAG_LAST_SHOW_AD", last - 120_000).commit()
        // Moved back by 120 seconds, an ad is allowed, and this call stores a new time.
        assertTrue(AdThrottle(app).shouldShowAd())
        // That newly stored time refuses the first instance as well.
        assertFalse(throttle.shouldShowAd())
    }
}
