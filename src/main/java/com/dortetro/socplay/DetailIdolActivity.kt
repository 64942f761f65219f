/*
 * Shows one idol's profile from an Idol built from the "arg_dol" bundle extra: avatar, banner,
 * name and info are filled in, and a request for the idol's posts is handed to IdolPostsCallback
 * with this activity. A banner ad is placed and an interstitial is preloaded; showAdThenStart uses
 * that interstitial before another screen opens, when AdThrottle allows it. The more button opens
 * DialogMoreIdol, whose report and block actions need a user id other than -1 and otherwise open
 * LoginActivity. Both ad unit choices read idol.id, so idol must be assigned before the ad code
 * runs.
 */
package com.dortetro.socplay

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.dialogs.DialogMoreIdol
import com.dortetro.socplay.ui.dialogs.DialogReportIdol
import de.hdodenhof.circleimageview.CircleImageView
import app.network.RetrofitClient
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import app.listeners.BlockIdolCallback
import app.listeners.IdolPostsCallback
import app.listeners.IdolScrollListener
import listeners.StartActivityCallback
import ads.AdThrottle
import app.network.IdolApi
import app.network.PostApi
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import java.util.Random

class DetailIdolActivity : AppCompatActivity(), View.OnClickListener {
    lateinit var imgBack: ImageView
    lateinit var layoutScrollView: NestedScrollView
    lateinit var imgBanner: ImageView
    lateinit var imgAvatar: CircleImageView
    lateinit var tvNameIdol: TextView
    lateinit var tvInfoIdol: TextView
    lateinit var imgMoreIdol: ImageView
    lateinit var rvPost: RecyclerView
    var postAdapter: PostBaseAdapter? = null
    lateinit var layoutAd: LinearLayoutCompat
    /**
     * Holds the last interstitial that loaded, or null after a failed load; showAdThenStart reads
     * it to decide between showing an ad and starting directly.
     */
    var interstitialAd: InterstitialAd? = null
    /**
     * Created first in onCreate, because the posts request and the login checks read the user id
     * through it.
     */
    lateinit var shareUtils: AdThrottle
    /**
     * Assigned only when the bundle extra exists; otherwise onCreate returns early, so no later
     * line in onCreate reads it uninitialized.
     */
    lateinit var idol: Idol
    /**
     * Guards the posts request so that one instance enqueues it only once.
     */
    var postsRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_idol)
        shareUtils = AdThrottle(this)
        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)

        val tvTitle: TextView = findViewById(R.id.toolbar_title)
        tvTitle.text = getString(R.string.idol)

        val layoutIdolInfo : ConstraintLayout = findViewById(R.id.layout_idol_info)
        layoutScrollView = findViewById(R.id.layout_scrollview)
        imgBanner = findViewById(R.id.img_banner)
        imgAvatar = findViewById(R.id.img_avatar)
        tvNameIdol = findViewById(R.id.tv_name_idol)
        tvInfoIdol = findViewById(R.id.tv_info_idol)
        imgMoreIdol = findViewById(R.id.btn_more_idol)
        imgMoreIdol.setOnClickListener(this)
        rvPost = findViewById(R.id.rv_posts)
        rvPost.layoutManager = LinearLayoutManager(this)
        // Scroll changes of the NestedScrollView are reported to IdolScrollListener, which is
        // given this activity.
        layoutScrollView.viewTreeObserver.addOnScrollChangedListener(IdolScrollListener(this))
        layoutAd = findViewById(R.id.layout_ads)

        val getIdol = intent.getBundleExtra("arg_dol")
        // Without the extra the screen closes, and the return also skips the ad setup below.
        if (getIdol == null) {
            finish()
            return
        } else {
            idol = Idol(getIdol)
            // A null or empty URL uses a bundled drawable; otherwise Glide shows a placeholder
            // until the image loads.
            if (idol.avatar.isNullOrEmpty()) {
                imgAvatar.setImageResource(R.drawable.avatar)
            } else {
                Glide.with(imgAvatar).load(idol.avatar).placeholder(R.drawable.ic_placeholder)
                    .into(imgAvatar)
            }
            if (idol.banner.isNullOrEmpty()) {
                imgBanner.setImageResource(R.drawable.banner)
            } else {
                Glide.with(imgBanner).load(idol.banner).placeholder(R.drawable.ic_placeholder_banner)
                    .into(imgBanner)
            }
            // Falls back to the nickname with an "@" prefix when name is null or empty, so
            // nickname "abc" shows as "@abc".
            tvNameIdol.text = if (idol.name.isNullOrEmpty()) {
                "@" + idol.nickname
            } else {
                idol.name.toString()
            }
            tvInfoIdol.text = idol.info.toString()

            if (!postsRequested) {
                postsRequested = true
                val postApi = RetrofitClient.getClient().create(PostApi::class.java)
                Log.d("XXX", "version code: 4")
                // Sends the stored user id, the idol id and defaultValue; the response is handled
                // asynchronously by IdolPostsCallback.
                PostApi.Helper.getIdolPosts(postApi, User.getUserId(shareUtils), idol.id, defaultValue)
                    .enqueue(IdolPostsCallback(this))
            }
        }

        // Clears the container first so that only the newly created banner is inside it.
        layoutAd.removeAllViews()
        val publisherAdView = AdView(this)
        publisherAdView.setAdSize(AdSize.BANNER)
        // An idol id equal to defaultValue takes the unit from wb.i by a random index; any other
        // id indexes wb.i with idol.id % 1.
        publisherAdView.setAdUnitId(if (idol.id == defaultValue) wb.i[Random().nextInt(1)] else wb.i[idol.id % 1])
        layoutAd.addView(publisherAdView)
        val publisherAdRequest = AdRequest.Builder().build()
        publisherAdView.loadAd(publisherAdRequest)
        loadInterstitialAd()
    }

    // Loads the interstitial that is shown before another screen is opened.
    fun loadInterstitialAd() {
        // Loading runs asynchronously; each call overwrites interstitialAd once its result
        // arrives.
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(this, if (idol.id == defaultValue)
            wb.j[
            Random().nextInt(1)
            ]
        else {
            wb.j[idol.id % 1]
        }, adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                interstitialAd = ad
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                interstitialAd = null
            }
        })
    }


    override fun onClick(view: View?) {
        // Views are compared by identity; a click on any other view does nothing.
        if (view == imgBack) {
            finish()
        } else if (view == imgMoreIdol) {
            val moreIdolDialog = DialogMoreIdol()
            moreIdolDialog.onMoreIdolListener = (object : DialogMoreIdol.OnMoreIdolListener {
                override fun onReportIdol() {
                    // A user id of -1 counts as not logged in; the check reads the id through a
                    // new AdThrottle.
                    if (User.getUserId(AdThrottle(this@DetailIdolActivity)) != -1) {
                        val dialog = DialogReportIdol(this@DetailIdolActivity, idol)
                        dialog.show()
                    } else {
                        startActivity(Intent(this@DetailIdolActivity, LoginActivity::class.java))
                    }
                }

                override fun onBlockIdol() {
                    if (User.getUserId(AdThrottle(this@DetailIdolActivity)) != -1) {
                        val idolApi = RetrofitClient.getClient().create(IdolApi::class.java)
                        // The block request runs asynchronously, and its result goes to
                        // BlockIdolCallback with this activity.
                        IdolApi.Helper.blockIdol(idolApi, User.getUserId(shareUtils), idol.id)
                            .enqueue(BlockIdolCallback(this@DetailIdolActivity))
                    } else {
                        startActivity(Intent(this@DetailIdolActivity, LoginActivity::class.java))
                    }
                }
            })
            moreIdolDialog.show(supportFragmentManager, moreIdolDialog.tag)
        }
    }

    companion object {
        // Shows a loaded interstitial before the intent is started; otherwise starts it directly.
        @JvmStatic
        fun showAdThenStart(activity: DetailIdolActivity?, intent: Intent?) {
            // The activity must be non-null, because the !! throws otherwise.
            if (activity!!.shareUtils.shouldShowAd()) {
                if (activity.interstitialAd != null) {
                    // In this branch the intent is passed to StartActivityCallback rather than
                    // started here.
                    activity.interstitialAd!!.setFullScreenContentCallback(
                        StartActivityCallback(
                            activity,
                            intent
                        )
                    )
                    activity.interstitialAd?.show(activity)
                } else {
                    // When no ad is ready, a new load is requested for later and the intent starts
                    // right away.
                    activity.loadInterstitialAd()
                    activity.startActivity(intent)
                }
            } else {
                // When the throttle declines an ad, the intent starts without one.
                activity.startActivity(intent)
            }
        }
        /**
         * Compared with idol.id in both ad unit choices and passed as the third argument of
         * getIdolPosts.
         */
        const val defaultValue = 0
    }
}
