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
import com.google.android.gms.internal.ads.g60
import com.google.android.gms.internal.ads.im
import com.google.android.gms.internal.ads.pw
import com.google.android.gms.internal.ads.q60
import com.google.android.gms.internal.ads.vn
import com.google.android.gms.internal.ads.wb
import h2.f_2
import h2.k_2
import h2.l_2
import o2.q2_2
import o2.r2_2
import o2.r_2
import o2.s2_2
import o2.t2_2
import java.util.Date
import java.util.Random

/**
 * SOCPLAY APP CLASS
 */

class SocPlayApplication : Application(), Application.ActivityLifecycleCallbacks, LifecycleObserver {

    lateinit var appOpenAdManager: AppOpenAdManager
    private var currentActivity: Activity? = null

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate() {
        super.onCreate()
        // Registered first so onActivityStarted can record the first activity that starts.
        registerActivityLifecycleCallbacks(this)

        // Mobile Ads SDK initialization
        val initListener = InitListener()
        val mobileAdsManager = t2_2.c()
        var startInitialization = false
        // Under this lock only one branch sets startInitialization; the others only queue the
        // listener or skip it, so the start below runs at most once for this manager.
        synchronized(mobileAdsManager.a) {
            if (mobileAdsManager.c) {
                mobileAdsManager.b.add(initListener)
            } else if (!mobileAdsManager.d) {
                mobileAdsManager.c = true
                mobileAdsManager.b.add(initListener)
                startInitialization = true
            } else {
                mobileAdsManager.b()
            }
        }
        if (startInitialization) {
            synchronized(mobileAdsManager.e) {
                try {
                    mobileAdsManager.a(this)
                    mobileAdsManager.f.K0(s2_2(mobileAdsManager))
                    mobileAdsManager.f.U0(pw())
                } catch (e: RemoteException) {
                    q60.h("MobileAdsSettingManager initialization failed", e)
                }
                im.a(this)
                // Both off-thread paths also require r_2.d.c.a(im.N8). If either check fails, the
                // start runs on the calling thread, which in Application.onCreate is the main
                // thread.
                if (vn.a.e() as Boolean && r_2.d.c.a(im.N8) as Boolean) {
                    q60.b("Initializing on bg thread")
                    g60.a.execute(q2_2(mobileAdsManager, this))
                } else if (vn.b.e() as Boolean && r_2.d.c.a(im.N8) as Boolean) {
                    g60.b.execute(r2_2(mobileAdsManager, this))
                } else {
                    q60.b("Initializing on calling thread")
                    mobileAdsManager.e(this)
                }
            }
        }

        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        appOpenAdManager = AppOpenAdManager()
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
    }

    /**
     * Process-wide ON_START, so this runs when the app as a whole comes to the foreground. Nothing
     * is shown until some activity has started and been recorded.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onMoveToForeground() {
        val activity = currentActivity
        if (activity != null) {
            appOpenAdManager.showAd(activity, AdCompleteListener())
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // While an ad is showing, newly started activities are not recorded, so currentActivity
        // keeps the one that was in front before the ad.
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

    interface OnShowAdCompleteListener {
        fun onComplete()
    }

    /**
     * AppOpenAdManager
     */
    inner class AppOpenAdManager {
        private var appOpenAd: j2.a_2? = null
        var isLoadingAd = false
        var isShowingAd = false

        private var loadTime: Long = 0

        private fun isAdAvailable(): Boolean {
            // Ads expire 4 * 3600 * 1000 = 14,400,000 ms (4 hours) after loadTime. A null
            // appOpenAd is never available.
            return appOpenAd != null && (Date().time - loadTime < 4 * 3600 * 1000)
        }

        fun loadAd(context: Context) {
            // Prevents a second load while one is in flight or a fresh ad is already held. Both
            // callbacks clear isLoadingAd, so a failed load can be retried on the next call.
            if (isLoadingAd || isAdAvailable()) {
                return
            }

            isLoadingAd = true

            val request = f_2(f_2.a_2())

            // nextInt(1) always returns 0, so the first entry of wb.a is always used.
            val arrayIndex = Random().nextInt(1)

            j2.a_2.b(
                context,
                wb.a[arrayIndex],
                request,
                object : j2.a_2.a_3() {
                    override fun onAdLoaded(ad: j2.a_2) {
                        appOpenAd = ad
                        isLoadingAd = false
                        loadTime = Date().time
                        Log.d("AppOpenAdManager", "onAdLoaded.")
                    }

                    override fun onAdFailedToLoad(loadAdError: l_2) {
                        isLoadingAd = false
                        Log.d("AppOpenAdManager", "onAdFailedToLoad: " + loadAdError.b)
                    }
                }
            )
        }

        fun showAd(activity: Activity, listener: OnShowAdCompleteListener) {
            if (isShowingAd) {
                Log.d("AppOpenAdManager", "The app open ad is already showing.")
                return
            }

            // With no ad ready the listener still completes at once, so callers are never left
            // waiting. A load is then started for the next time.
            if (!isAdAvailable()) {
                Log.d("AppOpenAdManager", "The app open ad is not ready yet.")
                listener.onComplete()

                loadAd(activity)

                return
            }

            Log.d("AppOpenAdManager", "Will show ad.")

            appOpenAd!!.c(
                object : k_2() {
                    // Dismiss and failure both clear appOpenAd and isShowingAd, notify the
                    // listener and load a new ad, so a shown ad is never shown twice.
                    override fun onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "onAdDismissedFullScreenContent.")

                        listener.onComplete()

                        loadAd(activity)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: h2.a_2) {
                        // Called when fullscreen content failed to show.
                        // Set the reference to null so isAdAvailable() returns false.
                        appOpenAd = null
                        isShowingAd = false
                        Log.d("AppOpenAdManager", "onAdFailedToShowFullScreenContent: " + adError.b)

                        listener.onComplete()

                        loadAd(activity)
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("AppOpenAdManager", "onAdShowedFullScreenContent.")
                    }
                }
            )

            // Set before the ad is shown, so a re-entrant showAd returns early and
            // onActivityStarted leaves currentActivity alone.
            isShowingAd = true
            appOpenAd!!.d(activity)
        }
    }
}
