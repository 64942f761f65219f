/*
 * Ties app-open ads to the app lifecycle. onCreate registers this object for activity callbacks
 * and for process lifecycle events, and starts the Mobile Ads SDK. onActivityStarted remembers the
 * latest activity, but only while no ad is on screen. Each time the whole process returns to the
 * foreground, that activity is handed to the inner manager to show an ad. The manager keeps a
 * single cached AppOpenAd, its load time and two busy flags. When nothing fresh is cached it loads
 * instead of showing, and every dismissal or show failure drops the ad and starts a new load.
 */
package com.dortetro.socplay

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.RemoteException
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import app.listeners.InitListener
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.internal.ads.wb
import com.google.android.gms.ads.appopen.AppOpenAd
import java.util.Date
import java.util.Random

/**
 * SOCPLAY APP CLASS
 */

class SocPlayApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    /**
     * Assigned only at the end of onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appOpenAdManager: AppOpenAdManager
    /**
     * Target activity for the foreground ad. It stays null until some activity has started, and
     * until then no ad is shown.
     */
    private var currentActivity: Activity? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate() {
        super.onCreate()
        // Needed so onActivityStarted runs for every activity and keeps currentActivity current.
        registerActivityLifecycleCallbacks(this)

        // Mobile Ads SDK initialization
        val initListener = InitListener()
        MobileAds.initialize(this, initListener)

        // Registering the observer is what makes the annotated onMoveToForeground fire on each
        // process-level ON_START.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdManager()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * ProcessLifecycleOwner sends ON_START once when the app as a whole comes to the foreground,
     * not on each activity switch inside the app.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        val activity = currentActivity
        if (activity != null) {
            appOpenAdManager.showAd(activity, AdCompleteListener())
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // The ad's own full-screen activity also starts inside this process. Skipping updates
        // while isShowingAd is true keeps that activity from replacing the app's activity as the
        // target.
        if (!appOpenAdManager.isShowingAd) {
            currentActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Log.d("xxx", "activity resumed")
    }

    override fun onActivityPaused(activity: Activity) {
        Log.d("xxx", "activity paused")
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Called when a show attempt ends: there was no ad, the ad was dismissed, or it failed to
     * show. It is not called when showAd returns because an ad is already showing.
     */
    interface OnShowAdCompleteListener {
        fun onComplete()
    }

    /**
     * AppOpenAdManager
     */
    inner class AppOpenAdManager {
        /**
         * Null when no ad has loaded yet and again after an ad is dismissed or fails to show, so
         * each loaded ad is shown at most once.
         */
        private var appOpenAd: AppOpenAd? = null
        /**
         * Prevents a second AppOpenAd.load while one is still pending.
         */
        var isLoadingAd = false
        /**
         * Set just before show() and cleared in both end callbacks.
         */
        var isShowingAd = false

        /**
         * Wall-clock milliseconds of the last successful load, used to judge freshness.
         */
        private var loadTime: Long = 0

        private fun isAdAvailable(): Boolean {
            // A cached ad counts only for 4 * 3600 * 1000 = 14,400,000 ms. An ad loaded at time T
            // is stale at T + 14,400,000, and loadAd will then replace it.
            return appOpenAd != null && (Date().time - loadTime < 4 * 3600 * 1000)
        }

        fun loadAd(context: Context) {
            // Returns early when a load is pending or a fresh ad is held, so callers may call this
            // freely.
            if (isLoadingAd || isAdAvailable()) {
                return
            }

            isLoadingAd = true

            val request = AdRequest.Builder().build()

            // nextInt(1) draws from 0 until 1, so the index is always 0.
            val arrayIndex = Random().nextInt(1)

            // The result arrives later through the callback. isLoadingAd stays true until one of
            // its two methods runs.
            AppOpenAd.load(
                context,
                wb.a[arrayIndex],
                request,
                object : AppOpenAd.AppOpenAdLoadCallback() {
                    override fun onAdLoaded(ad: AppOpenAd) {
                        appOpenAd = ad
                        isLoadingAd = false
                        loadTime = Date().time
                        Log.d("AppOpenAdManager", "onAdLoaded.")
                    }

                    // On failure only the flag is cleared and nothing retries here. The next
                    // showAd call starts another load.
                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        isLoadingAd = false
                        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.message)
                    }
                }
            )
        }

        fun showAd(activity: Activity, listener: OnShowAdCompleteListener) {
            // Returns without calling the listener, so the caller of a second, overlapping showAd
            // gets no completion.
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.")
                return
            }

            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.")
                // The listener completes right away so the caller can move on, and a load is
                // started for the next foreground event.
                listener.onComplete()

                loadAd(activity)

                return
            }

            Log.d("AppOpenAdManager", "Will show ad.")

            // The callback is set before show() so that both dismissal and show failure are
            // caught.
            appOpenAd!!.setFullScreenContentCallback(
                object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.")

                        // Completion runs before the reload starts. The reload uses the activity
                        // given to showAd as its context.
                        listener.onComplete()

                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.message)

                        listener.onComplete()

                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.")
                    }
                }
            )

            // Set before show() so that onActivityStarted for the ad's activity already sees the
            // flag.
            isShowingAd = true
            appOpenAd!!.show(activity)
        }
    }
}
