/*
 * Shows one post passed in through the "arg_post" bundle extra. A signed-in user can like or
 * unlike it and send comments, and can open the author's detail screen, which is sometimes shown
 * behind an interstitial ad. onCreate binds every view, builds currentPost from the bundle and
 * fills the header and body, then requests the comment list and preloads an ad. currentPost is the
 * shared state: like taps change it first and redraw through updateLikeAndCommentViews before the
 * request goes out. mInterstitialAd holds at most one loaded ad, which is cleared once it is shown
 * or fails, and openWithAd starts a new load when it is empty.
 */
package com.dortetro.socplay

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import app.listeners.IgnoreResultCallback
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter

import de.hdodenhof.circleimageview.CircleImageView

import ads.AdThrottle
import app.listeners.AddCommentCallback
import app.listeners.CommentListCallback
import app.listeners.CommentScrollListener
import app.listeners.HideKeyboardOnTouchListener
import app.network.CommentPostApi
import app.network.PostActionApi
import app.network.RetrofitClient
import utils.TimeUtils

import java.util.Random

class DetailPostActivity : AppCompatActivity(), TextWatcher, View.OnClickListener {
    /**
     * Built in onCreate from this activity; it is used both to read the stored user id through
     * User.getUserId and, in openWithAd, to decide whether an ad is due.
     */
    lateinit var shareUtils: AdThrottle
    lateinit var imgBack : ImageView
    lateinit var imgAvatarIdol : CircleImageView
    lateinit var tvNameIdol : TextView
    lateinit var tvTimePost : TextView
    lateinit var layoutScrollView: NestedScrollView
    lateinit var tvContentPost : TextView
    lateinit var imgContentPost : ImageView
    lateinit var layoutLikeCommentInfo : ConstraintLayout
    lateinit var imgNumberLike : ImageView
    lateinit var tvNumberLike : TextView
    lateinit var tvNumberComment : TextView
    lateinit var layoutLike : LinearLayoutCompat
    lateinit var imgLike : ImageView
    lateinit var tvLike : TextView
    lateinit var rvComment : RecyclerView
    lateinit var btnSendComment : Button
    lateinit var edtComment : EditText
    /**
     * Assigned only when the arg_post bundle exists; otherwise onCreate finishes and returns
     * before loadInterstitialAd reads it.
     */
    lateinit var currentPost : Post
    lateinit var adapterComment: CommentPostBaseAdapter
    var commentsLoaded: Boolean = false
    /**
     * Null until InterstitialAd.load succeeds, and set back to null on load failure, once shown,
     * or when showing fails; openWithAd treats null as no ad ready.
     */
    var mInterstitialAd: InterstitialAd? = null

    companion object {
        /**
         * Passed as the flags argument of hideSoftInputFromWindow; 0 means no extra flags.
         */
        const val DEFAULT_FLAG = 0
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_post)
        // Must exist before User.getUserId is called below and before any click handler runs.
        shareUtils = AdThrottle(this)
        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)
        val layoutPostInfo = findViewById<ConstraintLayout>(R.id.layout_post_info)
        imgAvatarIdol = findViewById(R.id.img_avatar_idol)
        imgAvatarIdol.setOnClickListener(this)
        tvNameIdol = findViewById(R.id.tv_idol_name)
        tvNameIdol.setOnClickListener(this)
        tvTimePost = findViewById(R.id.tv_time_post)
        layoutScrollView = findViewById(R.id.layout_scrollview)
        tvContentPost = findViewById(R.id.tv_content_post)
        imgContentPost = findViewById(R.id.img_content_post)
        layoutLikeCommentInfo = findViewById(R.id.layout_like_comment_info)
        imgNumberLike = findViewById(R.id.img_number_like)
        tvNumberLike = findViewById(R.id.tv_number_like)
        tvNumberComment = findViewById(R.id.tv_number_comment)
        val layoutLikeComment = findViewById<ConstraintLayout>(R.id.layout_like_comment)
        layoutLike = findViewById(R.id.layout_like)
        layoutLike.setOnClickListener(this)
        imgLike = findViewById(R.id.img_like)
        tvLike = findViewById(R.id.tv_like)
        rvComment = findViewById(R.id.rv_comment)
        val linearLayoutManager = LinearLayoutManager(this)
        rvComment.layoutManager = linearLayoutManager
        edtComment = findViewById(R.id.edt_comment)
        edtComment.addTextChangedListener(this)
        btnSendComment = findViewById(R.id.btn_send_comment)
        btnSendComment.setOnClickListener(this)
        // Every scroll change of the NestedScrollView is reported to a CommentScrollListener that
        // holds this activity.
        layoutScrollView.viewTreeObserver.addOnScrollChangedListener(CommentScrollListener(this))

        val parentLayout: View = findViewById(R.id.parent_layout)
        // Runs after btnSendComment is bound, because attachTouchListeners compares each view with
        // it; called earlier, it would read an uninitialized lateinit and throw.
        attachTouchListeners(parentLayout)

        val bundle = intent.getBundleExtra("arg_post")
        if (bundle != null) {
            currentPost = Post(bundle)
            // With no idol, the avatar and name keep whatever the layout sets.
            currentPost.idol?.let {
                if (it.avatar.isNullOrEmpty()) {
                    imgAvatarIdol.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(imgAvatarIdol)
                        .load(it.avatar)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(imgAvatarIdol)
                }
                // An idol without a name is shown by nickname with an @ prefix, so nickname "abc"
                // gives "@abc".
                if (it.name.isNullOrEmpty()){
                    tvNameIdol.text = "@${it.nickname}"
                } else {
                    tvNameIdol.text = it.name
                }
            }
            tvTimePost.text = TimeUtils.formatTime(this, currentPost.date)
            tvContentPost.text = currentPost.content
            // A post with no media hides the image with GONE so it takes no space; otherwise the
            // image is shown and loaded with a banner placeholder.
            if (currentPost.media.isNullOrEmpty()){
                imgContentPost.visibility = View.GONE
            } else {
                imgContentPost.visibility = View.VISIBLE
                Glide.with(imgContentPost)
                    .load(currentPost.media)
                    .placeholder(R.drawable.ic_placeholder_banner)
                    .into(imgContentPost)
            }
            // Draws the counts and the Like button state from the values carried in the bundle.
            updateLikeAndCommentViews()

            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // Comments are requested only when a network is connected or connecting. Offline, no
            // request is made: the list starts empty, and scrolling to its end asks again.
            if (networkInfo?.isConnectedOrConnecting == true) {
                val commentPostService =
                    RetrofitClient.getClient().create(CommentPostApi::class.java)
                // The stored id is sent even when it is -1, which the click handlers treat as no
                // signed-in user.
                val userId = User.getUserId(shareUtils)
                CommentPostApi.Helper.getCommentList(commentPostService, userId, currentPost.id)
                    .enqueue(CommentListCallback(this))
            } else CommentListCallback(this).showEmptyList()
        } else {
            // Without the post bundle there is nothing to show, so the screen closes; the return
            // keeps loadInterstitialAd from reading the unset currentPost.
            finish()
            return
        }

        // Preloads one ad so that openWithAd can show it right away.
        loadInterstitialAd()
    }

    /**
     * Loads one interstitial asynchronously into mInterstitialAd. If an ad is already held, it is
     * replaced when the new load succeeds or cleared when it fails.
     */
    fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        val initialId = currentPost.id

        val rangeStart = 0
        val rangeEnd = 0
        // Worked through: rangeStart and rangeEnd are both 0, and initialId % 1 is 0 for any id.
        // For id 0, Random.nextInt(0 - 0 + 1) is nextInt(1), which also returns 0, so wb.f is read
        // at index 0 in every case.
        var uniqueId = initialId % 1

        if (initialId == 0) {
            val random = Random()
            uniqueId = rangeStart + random.nextInt(rangeEnd - rangeStart + 1)
        }

        InterstitialAd.load(
            this,
            wb.f[uniqueId],
            adRequest,
            object : InterstitialAdLoadCallback() {
                // A failed load leaves no ad, so the next openWithAd call, while ads are due,
                // starts another load.
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    override fun onClick(v: View?) {
        // when compares v with each bound view; views not listed here do nothing on click.
        when (v) {
            imgBack -> { finish() }
            layoutLike -> {
                // -1 means no signed-in user; such taps open LoginActivity and change nothing.
                if (User.getUserId(shareUtils) != -1) {
                    // The flag and count change, and the views redraw, before the request is
                    // enqueued, so the screen does not wait for the server. For example,
                    // numberLike 3 with isLike false becomes 4 and true, and
                    // updateLikeAndCommentViews then shows you_and_other with 3.
                    if (currentPost.isLike) {
                        currentPost.isLike = false
                        currentPost.numberLike--
                        updateLikeAndCommentViews()
                        PostActionApi.Helper.dislikePost(RetrofitClient.getClient().create(PostActionApi::class.java),
                            User.getUserId(shareUtils), currentPost.id)
                            .enqueue(IgnoreResultCallback())
                    } else {
                        currentPost.isLike = true
                        currentPost.numberLike++
                        updateLikeAndCommentViews()
                        PostActionApi.Helper.likePost(RetrofitClient.getClient().create(PostActionApi::class.java),
                            User.getUserId(shareUtils), currentPost.id)
                            .enqueue(IgnoreResultCallback())
                    }
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }
            btnSendComment -> {
                if (User.getUserId(shareUtils) != -1) {
                    // The keyboard is hidden only if some view has focus, using that view's window
                    // token.
                    val view = currentFocus
                    view?.let {
                        // The !! throws if the system returns no InputMethodManager.
                        val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
                        imm.hideSoftInputFromWindow(it.windowToken, DEFAULT_FLAG)
                    }
                    // Text is trimmed before sending; onTextChanged disables the button whenever
                    // the trimmed text is empty, so a spaces-only entry leaves it disabled.
                    val content = edtComment.text.toString().trim()
                    val commentPostService =
                        RetrofitClient.getClient().create(CommentPostApi::class.java)
                    val idPost = currentPost.id
                    val userId = User.getUserId(shareUtils)
                    // The input field is left as it is here, and the reply goes to an
                    // AddCommentCallback that holds this activity.
                    CommentPostApi.Helper.addComment(commentPostService, userId, idPost, content)
                        .enqueue(AddCommentCallback(this))
                } else {
                    startActivity(Intent(this, LoginActivity::class.java))
                }
            }

            // Name and avatar taps behave the same: the idol is put under "arg_dol" as a bundle
            // and DetailIdolActivity is opened through openWithAd. Nothing happens when the post
            // has no idol.
            tvNameIdol -> {
                currentPost.idol?.let {
                    val intent = Intent(this, DetailIdolActivity::class.java)
                    intent.putExtra("arg_dol", it.toBundle())
                    openWithAd(intent)
                }
            }

            imgAvatarIdol -> {
                currentPost.idol?.let {
                    val intent = Intent(this, DetailIdolActivity::class.java)
                    intent.putExtra("arg_dol", it.toBundle())
                    openWithAd(intent)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable?) {}

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    /**
     * Runs on every edit and re-checks the whole field, not just the changed range.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        val content = edtComment.text.toString().trim()
        btnSendComment.isEnabled = content.isNotEmpty()
    }

    // Recursively attaches the touch listener to every view except edit texts and the send button
    fun attachTouchListeners(view: View) {
        if (view is EditText) {
        } else if (view is Button && view == btnSendComment) {
        } else {
            view.setOnTouchListener(HideKeyboardOnTouchListener(this))
        }
        // Recursion enters every ViewGroup, including those that got the listener themselves, so
        // every descendant is visited once.
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                attachTouchListeners(innerView)
            }
        }
    }

    /**
     * Opens the intent either at once or after an interstitial closes. When no ad is due, it
     * starts at once. When an ad is due and one is loaded, the ad is shown and the start happens
     * in its callbacks. When an ad is due but none is loaded, a new load begins for a later call
     * and the screen starts at once.
     */
    fun openWithAd(intent: Intent){
        if (shareUtils.shouldShowAd()) {
            if (mInterstitialAd != null) {
                // The callback is set before show so that dismiss and failure events reach it; the
                // new screen is started only from those events, not right after show.
                mInterstitialAd?.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            startActivity(intent)
                        }
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // An ad that cannot show (e.g. expired) is dropped and the screen opens.
                            mInterstitialAd = null
                            startActivity(intent)
                        }
                        override fun onAdShowedFullScreenContent() {
                            // Cleared once shown so the same ad is not shown twice; the next
                            // openWithAd with an ad due then starts a new load.
                            mInterstitialAd = null
                        }
                    }
                mInterstitialAd?.show(this)
            } else {
                loadInterstitialAd()
                startActivity(intent)
            }
        } else {
            startActivity(intent)
        }
    }

    /**
     * Redraws from currentPost after the initial load and after each like toggle. The counts row
     * is hidden only when likes and comments are both zero.
     */
    fun updateLikeAndCommentViews() {
        if (currentPost.numberLike == 0 && currentPost.numberComment == 0) {
            layoutLikeCommentInfo.visibility = View.GONE
        } else {
            layoutLikeCommentInfo.visibility = View.VISIBLE
            var result = ""

            // One like that is yours gives the "you" string. More than one like including yours
            // gives you_and_other with numberLike - 1, so 5 shows 4. Every other case uses the
            // likes string with the full count.
            when {
                currentPost.numberLike == 1 && currentPost.isLike -> {
                    imgNumberLike.visibility = View.VISIBLE
                    result = getString(R.string.you)
                }
                currentPost.numberLike > 1 && currentPost.isLike -> {
                    imgNumberLike.visibility = View.VISIBLE
                    result = String.format(getString(R.string.you_and_other), currentPost.numberLike - 1)
                }
                else -> {
                    imgNumberLike.visibility = View.VISIBLE
                    result = String.format(getString(R.string.likes), currentPost.numberLike)
                }
            }

            tvNumberLike.text = result

            // With zero likes but some comments, the row stays and the like text is blanked;
            // INVISIBLE, unlike GONE, keeps the icon's space.
            if (currentPost.numberLike == 0) {
                imgNumberLike.visibility = View.INVISIBLE
                tvNumberLike.text = ""
            }

            if (currentPost.numberComment == 0) {
                tvNumberComment.text = ""
            } else {
                result = String.format(getString(R.string.comments), currentPost.numberComment)
                tvNumberComment.text = result
            }
        }


        // The Like button's icon, text and colour follow isLike even when the counts row is
        // hidden.
        if (currentPost.isLike) {
            imgLike.setImageResource(R.drawable.liked)
            tvLike.text = getString(R.string.liked)
            tvLike.setTextColor(resources.getColor(R.color.liked_color))
        } else {
            imgLike.setImageResource(R.drawable.like)
            tvLike.text = getString(R.string.like)
            tvLike.setTextColor(resources.getColor(R.color.dark_color))
        }
    }
}
