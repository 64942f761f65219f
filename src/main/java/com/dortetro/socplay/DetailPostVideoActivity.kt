/*
 * Shows one video post passed in the intent's "arg_post" bundle: its author, time, text, like and
 * comment counts, an ExoPlayer video and a comment list. onCreate binds the views, builds
 * currentPost, asks for the comments and starts playback, or finishes at once when the bundle is
 * missing. Every click goes through the single onClick, which flips the like state of currentPost
 * locally before sending the like or dislike call, posts comments, opens the author screen behind
 * a possible interstitial ad and toggles fullscreen. One player is shared by two player views and
 * moved between them by setFullScreen, while the lifecycle methods pause, stop, prepare again and
 * release it.
 */
package com.dortetro.socplay

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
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
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import app.listeners.IgnoreResultCallback
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter
import ads.AdThrottle
import app.listeners.CommentPostCallback
import app.listeners.VideoCommentScrollListener
import app.listeners.HideKeyboardTouchListener
import app.listeners.InterstitialLoadCallback
import listeners.PlayerListener
import app.listeners.VideoCommentListCallback
import app.network.CommentPostApi
import app.network.PostActionApi
import app.network.RetrofitClient
import utils.TimeUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Random

/**
 * Acts as its own TextWatcher and click listener, so onTextChanged and onClick serve every view
 * that registers this activity.
 */
class DetailPostVideoActivity: AppCompatActivity(), TextWatcher, View.OnClickListener {

    // region Views
    lateinit var imgBack: ImageView

    lateinit var layoutLike: LinearLayoutCompat
    lateinit var imgLike: ImageView
    lateinit var tvLike: TextView

    lateinit var rvComment: RecyclerView
    lateinit var adapterComment: CommentPostBaseAdapter
    lateinit var edtComment: EditText
    lateinit var btnSendComment: Button
    // endregion

    // region Properties
    lateinit var currentPost : Post
    // endregion

    lateinit var shareUtils: AdThrottle
    var isPostLoaded = false

    /**
     * Set back to null once an ad has shown or failed to show, so the same ad object is never
     * shown twice and the next call to startActivityAfterAd loads a new one.
     */
    var interstitialAd: InterstitialAd? = null

    lateinit var imgAvatarIdol: CircleImageView
    lateinit var tvNameIdol: TextView
    lateinit var tvTimePost: TextView
    lateinit var layoutContentPost: NestedScrollView
    lateinit var tvContentPost: TextView

    lateinit var playerView: StyledPlayerView
    lateinit var playerViewFullscreen: StyledPlayerView
    lateinit var imgFullScreen: ImageView
    lateinit var imgExitFullScreen: ImageView

    lateinit var layoutLikeCommentInfo : ConstraintLayout
    lateinit var imgNumberLike : ImageView
    lateinit var tvNumberLike : TextView
    lateinit var tvNumberComment : TextView

    /**
     * Null until onCreate builds it and again after onDestroy, and stays null if building throws;
     * every use goes through ?. so the lifecycle methods and setFullScreen then do nothing.
     */
    var player : ExoPlayer? = null
    /**
     * Kept as one instance so that onDestroy removes the same listener that onCreate added.
     */
    val playerListener = PlayerListener()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_post_video)

        // Keep screen on while playing video
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        shareUtils = AdThrottle(this)

        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)

        val layoutPostInfo: ConstraintLayout = findViewById(R.id.layout_post_info)

        imgAvatarIdol = findViewById(R.id.img_avatar_idol)
        imgAvatarIdol.setOnClickListener(this)

        tvNameIdol = findViewById(R.id.tv_idol_name)
        tvNameIdol.setOnClickListener(this)

        tvTimePost = findViewById(R.id.tv_time_post)

        layoutContentPost = findViewById(R.id.layout_content_post)
        tvContentPost = findViewById(R.id.tv_content_post)

        playerView = findViewById(R.id.player_view)
        // The fullscreen icon is looked up inside each player view's own controls, so the two
        // icons are separate views and onClick can tell entering fullscreen from leaving it.
        imgFullScreen = playerView.findViewById(R.id.exo_fullscreen_icon)
        imgFullScreen.setImageResource(R.drawable.ic_fullscreen_open)
        imgFullScreen.setOnClickListener(this)

        playerViewFullscreen = findViewById(R.id.player_view_fullscreen)
        imgExitFullScreen = playerViewFullscreen.findViewById(R.id.exo_fullscreen_icon)
        imgExitFullScreen.setImageResource(R.drawable.ic_fullscreen_close)
        imgExitFullScreen.setOnClickListener(this)

        layoutLikeCommentInfo = findViewById(R.id.layout_like_comment_info)
        imgNumberLike = findViewById(R.id.img_number_like)
        tvNumberLike = findViewById(R.id.tv_number_like)
        tvNumberComment = findViewById(R.id.tv_number_comment)

        val layoutLikeComment: ConstraintLayout = findViewById(R.id.layout_like_comment)
        layoutLike = findViewById(R.id.layout_like)
        layoutLike.setOnClickListener(this)
        imgLike = findViewById(R.id.img_like)
        tvLike = findViewById(R.id.tv_like)


        rvComment = findViewById(R.id.rv_comment)
        val mLayoutManager = LinearLayoutManager(this)
        rvComment.layoutManager = mLayoutManager

        edtComment = findViewById(R.id.edt_comment)
        edtComment.addTextChangedListener(this)
        btnSendComment = findViewById(R.id.btn_send_comment)
        btnSendComment.setOnClickListener(this)

        val viewTreeObserver = layoutContentPost.viewTreeObserver
        viewTreeObserver.addOnScrollChangedListener(VideoCommentScrollListener(this))

        // Add touch listeners to all views except EditText and the send button
        val parentLayout = findViewById<View>(R.id.parent_layout)
        // Runs after btnSendComment is assigned, because attachTouchListeners compares every view
        // against it and reading the lateinit field earlier would throw.
        attachTouchListeners(parentLayout)


        val bundle = intent.getBundleExtra("arg_post")
        if (bundle != null) {

            // Every later use of currentPost, in onClick and updateLikeInfo as well, needs this
            // assignment; without a bundle the else branch finishes the activity instead.
            currentPost = Post(bundle)

            val idol = currentPost.idol
            if (idol != null) {
                if (idol.avatar.isNullOrEmpty()) {
                    // Set default image
                    imgAvatarIdol.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(imgAvatarIdol)
                        .load(idol.avatar)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(imgAvatarIdol)
                }
                // A missing or empty name falls back to the nickname: name "" and nickname "abc"
                // show "@abc".
                tvNameIdol.text = if (idol.name.isNullOrEmpty()) "@${idol.nickname}" else idol.name
            }
            tvTimePost.text = TimeUtils.formatTime(this, currentPost.date)

            tvContentPost.text = currentPost.content

            // Needs both currentPost and the like views, so it can only run here, after the views
            // are bound and the post is built.
            updateLikeInfo()

            val cm = this.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
            // Comments are requested only when a network is connected or connecting at creation
            // time; else the list starts empty, and scrolling to its end asks again.
            val isConnected = activeNetwork?.isConnectedOrConnecting == true

            if (isConnected) {
                val service = RetrofitClient.getClient().create(CommentPostApi::class.java)

                // Get user id
                val userId = User.getUserId(shareUtils)

                // The user id is read again from shareUtils for each request, and the response is
                // handled by VideoCommentListCallback with this activity.
                val call = CommentPostApi.Helper.getCommentList(service, userId, currentPost.id)
                call.enqueue(VideoCommentListCallback(this))
            } else VideoCommentListCallback(this).showEmptyList()

            // Init video player
            try {
                player = ExoPlayer.Builder(this).build()
                player?.addListener(playerListener)
                playerView.player = player
                playerView.useController = true
                // The post's media string is parsed as a URI for the single media item; onResume
                // prepares this same kept item again after onStop.
                player?.setMediaItem(MediaItem.fromUri(Uri.parse(currentPost.media)))
                player?.prepare()
                player?.play()
            } catch (e: Exception) {
                // Playback stays unavailable if the player cannot be set up
            }

        } else {
            finish()
        }
    }

    override fun onDestroy() {
        // The listener is removed before release, and the field is nulled so that any later
        // lifecycle call skips the player.
        player?.removeListener(playerListener)
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onPause() {
        // Only the play-when-ready flag is cleared, so the player keeps its media and position
        // until onStop.
        player?.playWhenReady = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // After onStop the player is idle: prepare() loads the kept media item again (and does
        // nothing while the player is still prepared).
        player?.prepare()
        player?.playWhenReady = true
    }

    override fun onStop() {
        // Stopping leaves the player idle but keeps its media item, which onResume then prepares
        // again.
        player?.stop()
        super.onStop()
    }

    override fun onBackPressed() {
        // The visibility of the fullscreen view, set only by setFullScreen, marks the fullscreen
        // state, so Back first leaves fullscreen and only a second press closes the screen.
        if (playerViewFullscreen.visibility == View.VISIBLE) {
            setFullScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    // region Interfaces

    override fun afterTextChanged(s: Editable?) {
    }
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // The text is trimmed first, so input of only spaces keeps the button disabled while "hi "
        // enables it.
        val inputContent = edtComment.text.toString().trim()
        btnSendComment.isEnabled = inputContent.isNotEmpty()
    }

    override fun onClick(v: View) {
        if (v == imgBack) {
            finish()
        } else if (v == layoutLike) {
            // A stored id of -1 means no user, and the like tap opens LoginActivity instead.
            if (User.getUserId(shareUtils) != -1) {
                if (currentPost.isLike) {
                    currentPost.isLike = false
                    // The count and state change locally before the request: with 4 likes
                    // including the user's, the count becomes 3 and the label shows "likes" with
                    // 3.
                    currentPost.numberLike -= 1

                    updateLikeInfo()

                    val service = RetrofitClient.getClient().create(PostActionApi::class.java)

                    // Get user id
                    val userId = User.getUserId(shareUtils)

                    val call = PostActionApi.Helper.dislikePost(service, userId, currentPost.id)
                    // The response goes to IgnoreResultCallback; nothing here rolls back the local
                    // change if the request fails.
                    call.enqueue(IgnoreResultCallback())
                } else {
                    currentPost.isLike = true
                    // With 3 likes and no like from the user, the count becomes 4 and
                    // updateLikeInfo shows the "you and others" text with 3.
                    currentPost.numberLike += 1

                    updateLikeInfo()

                    val service = RetrofitClient.getClient().create(PostActionApi::class.java)

                    // Get user id
                    val userId = User.getUserId(shareUtils)

                    val call = PostActionApi.Helper.likePost(service, userId, currentPost.id)
                    call.enqueue(IgnoreResultCallback())
                }
            } else {
                startActivity(Intent(this, LoginActivity::class.java))
            }
        } else if (v == btnSendComment) {
            if (User.getUserId(shareUtils) != -1) {
                // The keyboard is hidden through whichever view has focus; with nothing focused
                // this step is skipped.
                val view = this.currentFocus
                if (view != null) {
                    val imm = ContextCompat.getSystemService(this, InputMethodManager::class.java)!!
                    imm.hideSoftInputFromWindow(view.windowToken, 0)
                }
                // The click path does not check for empty text again; it relies on onTextChanged
                // keeping the button disabled until the trimmed text is non-empty.
                val content = edtComment.text.toString().trim()

                val service = RetrofitClient.getClient().create(CommentPostApi::class.java)
                val userId = User.getUserId(shareUtils)

                val call = CommentPostApi.Helper.addComment(service, userId, currentPost.id, content)
                // The field is not cleared here; the response is handed to CommentPostCallback
                // with this activity.
                call.enqueue(CommentPostCallback(this))
            } else {
                val intent = Intent(this, LoginActivity::class.java)
                startActivity(intent)
            }
        } else if (v == tvNameIdol || v == imgAvatarIdol) {
            val idol = currentPost.idol
            if (idol == null) {
                // A post without an author opens nothing.
                return
            }
            val intent = Intent(this, DetailIdolActivity::class.java)
            // The author travels as a bundle under the key "arg_dol".
            intent.putExtra("arg_dol", idol.toBundle())
            startActivityAfterAd(intent)
        } else if (v == imgFullScreen) {
            setFullScreen(true)
        } else if (v == imgExitFullScreen) {
            setFullScreen(false)
        }
    }

    // endregion

    fun startActivityAfterAd(intent: Intent) {
        // When AdThrottle says no ad is due, the screen opens at once without touching any ad.
        if (!shareUtils.shouldShowAd()) {
            startActivity(intent)
            return
        }

        if (interstitialAd != null) {
            // The callback is attached before show so that the target screen opens only after the
            // ad is dismissed or fails to show.
            interstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    startActivity(intent)
                }
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // An ad that cannot show (e.g. expired) is dropped and the screen opens.
                    interstitialAd = null
                    startActivity(intent)
                }
                override fun onAdShowedFullScreenContent() {
                    // Cleared as soon as the ad shows, since a shown interstitial cannot be shown
                    // again.
                    interstitialAd = null
                }
            }
            interstitialAd?.show(this)
        } else {
            val adRequest = AdRequest.Builder().build()
            var n = currentPost.id % 1
            // Pick the ad unit by post id, or at random when the post id is 0
            if (currentPost.id == 0) {
                n = Random().nextInt(1)
            }
            // The screen opens right away, without waiting for the load; the load result is handed
            // to InterstitialLoadCallback with this activity.
            InterstitialAd.load(this, wb.f[n], adRequest, InterstitialLoadCallback(this))
            startActivity(intent)
        }
    }

    fun attachTouchListeners(view: View) {
        // If the view is not an EditText or the send button, add the touch listener
        if (view !is EditText && view != btnSendComment) {
            view.setOnTouchListener(HideKeyboardTouchListener(this))
        }

        // If the view is a ViewGroup, iterate through its children
        if (view is ViewGroup) {
            // Walks the whole tree depth first, so views at every nesting level under the parent
            // layout get the listener.
            for (i in 0 until view.childCount) {
                val innerView = view.getChildAt(i)
                attachTouchListeners(innerView)
            }
        }
    }

    fun setFullScreen(fullscreen : Boolean) {
        if (fullscreen) {
            player?.also {
                // Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them
                // only for a moment.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                supportActionBar?.hide()
                // Forces landscape while in fullscreen, and the else branch forces portrait; with
                // no player neither change happens.
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                playerView.visibility = View.GONE
                playerViewFullscreen.visibility = View.VISIBLE
                // Moves the player's output from the inline view to the fullscreen view, so
                // playback goes on without a second player.
                StyledPlayerView.switchTargetView(it, playerView, playerViewFullscreen)
            }
        } else {
            player?.also {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                supportActionBar?.show()
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                playerView.visibility = View.VISIBLE
                playerViewFullscreen.visibility = View.GONE
                StyledPlayerView.switchTargetView(it, playerViewFullscreen, playerView)
            }
        }
    }

    fun updateLikeInfo() {
        // The info row is hidden only when both counts are 0; otherwise the like icon is shown
        // first and hidden again below if there are no likes.
        if (currentPost.numberLike == 0 && currentPost.numberComment == 0) {
            layoutLikeCommentInfo.visibility = View.GONE
        } else {
            layoutLikeCommentInfo.visibility = View.VISIBLE
            imgNumberLike.visibility = View.VISIBLE

            // Show number like
            val numberLikeFormat: String
            // Examples: 1 like that is the user's shows "you"; 5 likes with the user's shows the
            // "you and others" text with 4; 5 likes without the user's shows "likes" with 5.
            if (currentPost.numberLike == 1 && currentPost.isLike) {
                numberLikeFormat = getString(R.string.you)
            } else if (currentPost.numberLike > 1 && currentPost.isLike) {
                numberLikeFormat = getString(R.string.you_and_other).format(currentPost.numberLike - 1)
            } else {
                numberLikeFormat = getString(R.string.likes).format(currentPost.numberLike)
            }
            tvNumberLike.text = numberLikeFormat

            // With 0 likes but some comments the row stays visible, but the like icon is made
            // invisible and its text blank, so only the comment count shows.
            if (currentPost.numberLike == 0) {
                imgNumberLike.visibility = View.INVISIBLE
                tvNumberLike.text = ""
            }

            // Show number comment
            if (currentPost.numberComment == 0) {
                tvNumberComment.text = ""
            } else {
                // The comments string is used as a format pattern, so 2 comments fill its
                // placeholder with 2.
                var numberCommentStr = getString(R.string.comments)
                numberCommentStr = numberCommentStr.format(currentPost.numberComment)
                tvNumberComment.text = numberCommentStr
            }
        }

        // The like button's icon, label and color follow isLike every time, even when the info row
        // above is hidden.
        if (currentPost.isLike) {
            imgLike.setImageResource(R.drawable.liked)
            tvLike.text = getString(R.string.liked)
        } else {
            imgLike.setImageResource(R.drawable.like)
            tvLike.text = getString(R.string.like)
        }

        if (currentPost.isLike) {
            tvLike.setTextColor(resources.getColor(R.color.liked_color))
        } else {
            tvLike.setTextColor(resources.getColor(R.color.dark_color))
        }
    }

    companion object {
        const val DEFAULT_INDEX = 0
    }
}
