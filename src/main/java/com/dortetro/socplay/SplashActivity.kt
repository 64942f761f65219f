/*
 * Launch screen that shows its layout and starts the countdown that leaves it after
 * SPLASH_DURATION.
 */
package com.dortetro.socplay

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * SPLASH ACTIVITY
 */

class SplashActivity : AppCompatActivity() {

    companion object {
        /**
         * How long the splash screen shows, in milliseconds, before SplashCountDownTimer moves on.
         */
        const val SPLASH_DURATION = 3000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // onCreate runs again whenever the activity is recreated, for example on rotation, so each
        // recreation starts a fresh full-length timer.
        SplashCountDownTimer(this, SPLASH_DURATION).start()
    }
}
