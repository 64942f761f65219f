/*
 * Counts down the splash screen in one-second ticks and then leaves for MainActivity. When the
 * application is a SocPlayApplication, the move goes through its app-open ad manager.
 * SplashNavigationListener starts MainActivity and finishes the splash screen only once the
 * manager reports completion. That happens when the ad is dismissed, fails to show or isn't ready.
 * For any other application class, navigation happens at once.
 */
package com.dortetro.socplay

import android.content.Intent
import android.os.CountDownTimer

/**
 * SPLASH COUNTDOWN TIMER
 */

class SplashCountDownTimer(private val activity: SplashActivity, millisInFuture: Long) :
    CountDownTimer(millisInFuture, 1000L) {
    override fun onTick(millisUntilFinished: Long) {
        val second = millisUntilFinished / 1000
    }

    override fun onFinish() {
        // as? yields null when the application is another class, which picks the direct-navigation
        // branch.
        val app = this@SplashCountDownTimer.activity.application as? SocPlayApplication

        if (app != null) {
            val listener =
                SplashNavigationListener(
                    this@SplashCountDownTimer.activity
                )
            app.appOpenAdManager.showAd(this@SplashCountDownTimer.activity, listener)
        } else {
            this@SplashCountDownTimer.activity.startActivity(
                Intent(
                    this@SplashCountDownTimer.activity,
                    MainActivity::class.java
                )
            )

            this@SplashCountDownTimer.activity.finish()
        }
    }

    class SplashNavigationListener(private val activity: SplashActivity) :
        SocPlayApplication.OnShowAdCompleteListener {
        /**
         * Finishing the splash screen takes it off the back stack, so Back from MainActivity does
         * not return here.
         */
        override fun onComplete() {
            this.activity.startActivity(Intent(this.activity, MainActivity::class.java))
            this.activity.finish()
        }
    }
}
