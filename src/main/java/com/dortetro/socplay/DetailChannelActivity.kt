/*
 * Shows one channel's detail screen, with a video player, a spinner of stream servers for that
 * channel, a grid of related channels, a banner ad and an interstitial ad. The channel arrives as
 * a bundle in the launching intent. onCreate builds it and starts two independent Retrofit
 * requests, one for the server list and one for the related channels. Choosing a server releases
 * any current player, then either plays a direct link in a new ExoPlayer or hands the server to
 * ServerLinkResolveTask. Tapping a related channel replaces currentChannel and reruns both
 * requests, and the fullscreen toggle moves the single player between two StyledPlayerViews.
 */
package com.dortetro.socplay

import ads.AdThrottle
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import listeners.DetailChannelListenerContract
import app.listeners.ChannelSpanSizeLookup
import app.listeners.DetailAdListener
import app.listeners.DetailChannelPlayerListener
import app.listeners.ServerLinkResolveTask
import app.network.ChannelApi
import app.network.RetrofitClient
import app.network.ServerChannelApi
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.StyledPlayerView
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.models.Channel
import com.dortetro.socplay.models.ChannelServer
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.ChannelBaseAdapter
import com.dortetro.socplay.ui.adapters.ChannelServerAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.interstitial.InterstitialAd
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback
import java.util.Random

/**
 * The activity handles its own clicks in onClick, so each clickable view registers the activity
 * itself as its listener.
 */
class DetailChannelActivity : AppCompatActivity(), View.OnClickListener {

    lateinit var rvChannelsRelation: RecyclerView
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var adapterChannel: ChannelBaseAdapter
    lateinit var layoutShimmerLoading: ShimmerFrameLayout
    lateinit var progressLoading: ProgressBar
    lateinit var layoutAd: LinearLayoutCompat

    /**
     * Both loads read this channel's id, so it must be assigned before loadServers or
     * loadRelatedChannels runs. onCreate and DetailChannelListener assign it first and load after.
     */
    lateinit var currentChannel: Channel
    lateinit var shareUtils: AdThrottle

    lateinit var imgBack: ImageView
    lateinit var toolbarTitle: TextView

    lateinit var playerView: StyledPlayerView
    lateinit var playerViewFullscreen: StyledPlayerView
    lateinit var imgFullScreen: ImageView
    lateinit var imgExitFullScreen: ImageView

    /**
     * Stays null until a direct server link is selected, and is reset to null whenever a player is
     * released. Every use goes through a null check.
     */
    var player: Player? = null
    /**
     * One listener instance is shared by every player this activity creates, so it can be removed
     * from an old player before that player is released.
     */
    val playerListener = DetailChannelPlayerListener(this)

    lateinit var layoutNotify: LinearLayoutCompat
    lateinit var tvNotify: TextView
    lateinit var btnReload: Button

    lateinit var layoutServer: ConstraintLayout
    lateinit var spinnerServer: Spinner
    /**
     * Assigned on each successful server response. ServerSelectListener reads it with !! and
     * depends on it being set before the spinner reports a selection.
     */
    var serverAdapter: ChannelServerAdapter? = null

    lateinit var refreshLayout: SwipeRefreshLayout


    companion object {
        /**
         * Passed as the index argument to both feed requests, so each load starts from the first
         * entry.
         */
        const val DEFAULT_INDEX = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detail_channel)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        shareUtils = AdThrottle(this)
        imgBack = findViewById(R.id.img_back)
        imgBack.setOnClickListener(this)
        toolbarTitle = findViewById(R.id.toolbar_title)

        val playerLayout: ConstraintLayout = findViewById(R.id.layout_video_view)


        playerView = findViewById(R.id.player_view)
        // Both player views contain a view with the same fullscreen icon id, so each icon is
        // looked up inside its own player view. The two icons get opposite images and opposite
        // roles in onClick.
        imgFullScreen = playerView.findViewById(R.id.exo_fullscreen_icon)
        imgFullScreen.setImageResource(R.drawable.ic_fullscreen_open)
        imgFullScreen.setOnClickListener(this)

        playerViewFullscreen = findViewById(R.id.player_view_fullscreen)
        imgExitFullScreen = playerViewFullscreen.findViewById(R.id.exo_fullscreen_icon)
        imgExitFullScreen.setImageResource(R.drawable.ic_fullscreen_close)
        imgExitFullScreen.setOnClickListener(this)

        layoutNotify = findViewById(R.id.layout_notify)
        tvNotify = findViewById(R.id.tv_notify)

        btnReload = findViewById(R.id.btn_reload)
        btnReload.setOnClickListener(this)

        layoutServer = findViewById(R.id.layout_server)
        spinnerServer = findViewById(R.id.spinner_server)

        rvChannelsRelation = findViewById(R.id.rv_channels)
        // The grid has three columns, and ChannelSpanSizeLookup decides how many of the three each
        // item spans.
        gridLayoutManager = GridLayoutManager(this, 3)
        gridLayoutManager.spanSizeLookup = ChannelSpanSizeLookup(this)
        refreshLayout = findViewById(R.id.refresh_layout)

        rvChannelsRelation.layoutManager = gridLayoutManager
        layoutShimmerLoading = findViewById(R.id.shimmer_loading)
        layoutShimmerLoading.startShimmer()
        progressLoading = findViewById(R.id.progress_loading)

        // Pull-to-refresh reloads only the related channels, not the server list.
        refreshLayout.setOnRefreshListener { loadRelatedChannels() }
        refreshLayout.setColorSchemeResources(
            android.R.color.holo_blue_bright,
            android.R.color.holo_green_light,
            android.R.color.holo_orange_light,
            android.R.color.holo_red_light
        )
        layoutAd = findViewById(R.id.layout_ads)

        val channelBundle = intent.getBundleExtra("arg_channel")
        // Without the bundle there is no channel to show. The activity finishes and returns before
        // the ad code below reads the uninitialised currentChannel.
        if (channelBundle != null) {
            currentChannel = Channel(channelBundle)
            toolbarTitle.text = currentChannel.title
            loadServers()
            loadRelatedChannels()
        } else {
            finish()
            return
        }


        // Tạo banner quảng cáo ở dưới

        layoutAd.removeAllViews()
        // The placeholder is cleared first, so it holds exactly one banner after this block.
        val adView: AdView = AdView(this)
        adView.setAdSize(AdSize.BANNER)
        val index = currentChannel.id % 1
        val adSelected =
            if (currentChannel.id == 0) Random().nextInt(1) else index
        adView.setAdUnitId(wb.d[0])
        // Lets add banner to placeholder
        layoutAd.addView(adView)
        // Create an ad request.
        val adRequest = AdRequest.Builder().build()
        // Start loading the ad in the background.
        adView.loadAd(adRequest)

        val adRequestFull = AdRequest.Builder().build()
        val indexSelected = currentChannel.id % 1
        val adFullSelected =
            if (currentChannel.id == 0) Random().nextInt(1) else indexSelected
        // The interstitial loads asynchronously, and DetailAdListener receives the loaded ad or
        // the load error.
        InterstitialAd.load(
            this, wb.e[adFullSelected],
            adRequestFull, DetailAdListener(this)
        )
    }

    override fun onDestroy() {
        // The shared listener is removed before release, so it receives no events from a released
        // player. Clearing the field afterwards keeps the lifecycle methods from touching it
        // again.
        player?.let { exoPlayer ->
            exoPlayer.removeListener(playerListener)
            exoPlayer.release()
        }
        player = null
        super.onDestroy()
    }

    override fun onPause() {
        // Pausing only clears playWhenReady, so the player keeps its media item and position.
        // onResume can then continue without preparing again.
        player?.let { exoPlayer ->
            exoPlayer.playWhenReady = false
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // On the first resume after onCreate the player is still null, so playback only starts
        // once a server has been chosen.
        player?.let { exoPlayer ->
            exoPlayer.playWhenReady = true
            exoPlayer.play()
        }
    }

    fun loadRelatedChannels() {
        // The shimmer stands in for the grid while loading, and the grid stays hidden until a
        // response arrives.
        layoutShimmerLoading.visibility = View.VISIBLE
        refreshLayout.visibility = View.GONE
        refreshLayout.visibility = View.GONE
        RetrofitClient.getClient()
            .create(ChannelApi::class.java)
            .getChannelFeed(
                Method.GET_CHANNELS_RELATION.toString(),
                User.getUserId(shareUtils),
                DEFAULT_INDEX,
                currentChannel.id
            )
            .enqueue(object : Callback<List<Channel>> {
                // On failure the grid stays hidden and the refresh indicator is stopped. Unlike
                // loadServers, no notice or reload button is shown here.
                override fun onFailure(call: Call<List<Channel>>, t: Throwable) {
                    layoutShimmerLoading.visibility = View.GONE
                    refreshLayout.visibility = View.GONE
                    refreshLayout.isRefreshing = false
                }

                override fun onResponse(
                    call: Call<List<Channel>>,
                    response: Response<List<Channel>>
                ) {
                    layoutShimmerLoading.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE
                    refreshLayout.isRefreshing = false
                    // When response.body() is null the grid keeps its previous adapter. Each success
                    // builds a fresh adapter instead of updating the old one.
                    response.body()?.let { channels ->
                        adapterChannel =
                            ChannelBaseAdapter(
                                this@DetailChannelActivity,
                                channels,
                                rvChannelsRelation
                            )
                        // With this listener, a tapped related channel replaces the current one
                        // inside this same activity instead of opening a new screen.
                        adapterChannel.onChannelListener = DetailChannelListener(this@DetailChannelActivity)
                        rvChannelsRelation.adapter = adapterChannel
                    }
                }
            })
    }

    /**
     * On failure the notice and reload button are shown. When response.body() is null, the server row
     * stays hidden and no selection is made.
     */
    fun loadServers() {
        progressLoading.visibility = View.VISIBLE
        layoutNotify.visibility = View.GONE
        layoutServer.visibility = View.GONE

        val retrofitServerChannelApi = RetrofitClient.getClient()
            .create(ServerChannelApi::class.java)

        retrofitServerChannelApi
            .getServerChannels(
                Method.GET_LINKS.toString(),
                User.getUserId(shareUtils),
                DEFAULT_INDEX,
                currentChannel.id
            )
            .enqueue(object : Callback<List<ChannelServer>> {
                override fun onFailure(call: Call<List<ChannelServer>>, t: Throwable) {
                    this@DetailChannelActivity.progressLoading.visibility = View.GONE
                    this@DetailChannelActivity.layoutNotify.visibility = View.VISIBLE
                    // The reload button shown here reruns both requests through onClick, not only
                    // the server request.
                    this@DetailChannelActivity.tvNotify.text = getString(R.string.channel_is_updating)
                    this@DetailChannelActivity.btnReload.visibility = View.VISIBLE
                }

                override fun onResponse(
                    call: Call<List<ChannelServer>>,
                    response: Response<List<ChannelServer>>
                ) {
                    progressLoading.visibility = View.GONE
                    layoutNotify.visibility = View.GONE
                    response.body()?.let { servers ->
                        layoutServer.visibility = View.VISIBLE
                        this@DetailChannelActivity.serverAdapter =
                            ChannelServerAdapter(this@DetailChannelActivity, servers)
                        spinnerServer.adapter = this@DetailChannelActivity.serverAdapter
                        // The listener is attached right after the adapter is set. Spinner reports
                        // its initial selection once laid out, so a non-empty list starts playing
                        // position 0 without a tap.
                        spinnerServer.onItemSelectedListener =
                            ServerSelectListener(this@DetailChannelActivity)
                    }
                }
            })
    }

    override fun onBackPressed() {
        // Back first leaves fullscreen when the fullscreen view is showing. Only a back press from
        // the inline layout leaves the screen.
        if(playerViewFullscreen.visibility == View.VISIBLE) {
            setFullScreen(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(v: View?) {
        // Each branch compares v with a stored view by equality. Clicks from any other view reach
        // the empty else branch.
        when(v) {
            imgBack -> {
                finish()
            }
            btnReload -> {
                loadServers()
                loadRelatedChannels()
            }
            imgFullScreen -> {
                setFullScreen(true)
            }

            imgExitFullScreen -> {
                setFullScreen(false)
            }

            else -> {}
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Holds the activity explicitly because it is a nested class, not an inner class. It reloads
     * both lists in place for the tapped channel.
     */
    class DetailChannelListener(private val activity: DetailChannelActivity): DetailChannelListenerContract {
        override fun onDetailChannel(channel: Channel) {
            // The channel is assigned before the two loads because both requests read
            // currentChannel.id.
            activity.currentChannel = channel
            activity.toolbarTitle.text = channel.title
            activity.loadServers()
            activity.loadRelatedChannels()
        }

        override fun onLoadMoreChannel(nextIndex: Int, limit: Int) {
        }
    }

    class ServerSelectListener(private val activity: DetailChannelActivity) : AdapterView.OnItemSelectedListener {
        override fun onItemSelected(
            parent: AdapterView<*>?,
            view: View?,
            position: Int,
            id: Long
        ) {
            // The position indexes the adapter built from the most recent server response.
            val serverLink = activity.serverAdapter!!.getItem(position)
            val player = activity.player
            val playerListener = activity.playerListener
            // The old player is released before any new one is created, so at most one player
            // exists at a time. Its listener is detached first because the same listener is reused
            // below.
            player?.also { exoPlayer ->
                exoPlayer.removeListener(playerListener)
                exoPlayer.release()
            }
            activity.player = null

            // A notice left over from an earlier failure is hidden when a new server is chosen.
            activity.layoutNotify.visibility = View.GONE

            // Direct links are played here at once. Any other link is passed, with the activity,
            // to ServerLinkResolveTask.
            if(serverLink.isDirect) {
                try {
                    // Build the player; a builder may only be built once
                    val newPlayer = ExoPlayer.Builder(activity).build()
                    activity.player = newPlayer
                    newPlayer.addListener(playerListener)
                    // The inline view is bound even while fullscreen is showing. setFullScreen is
                    // what moves the player between views.
                    activity.playerView.player = activity.player
                    activity.playerView.useController = true
                    val uri = Uri.parse(serverLink.link)
                    newPlayer.setMediaItem(MediaItem.fromUri(uri))

                    newPlayer.prepare()
                    newPlayer.play()
                } catch (e: Exception) {

                }
            } else {
                // In this branch activity.player stays null until something else assigns it, so
                // the lifecycle methods and setFullScreen do nothing meanwhile.
                ServerLinkResolveTask(activity).execute(serverLink)
            }

        }

        /**
         * When the spinner reports that nothing is selected, the whole server row is hidden.
         */
        override fun onNothingSelected(parent: AdapterView<*>?) {
            activity.layoutServer.visibility = View.GONE
        }
    }

    /**
     * Both branches run inside player?.let, so tapping either fullscreen icon has no effect while
     * no player exists.
     */
    fun setFullScreen(isFull: Boolean) {
        val window = window
        if(isFull) {
            player?.let { exoPlayer ->
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)

                val actionBar = supportActionBar
                actionBar?.hide()
                // Rotate screen into LANDSCAPE
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                playerView.visibility = View.GONE
                playerViewFullscreen.visibility = View.VISIBLE
                // The views are swapped before switchTargetView moves the player's output from the
                // inline view to the fullscreen one. The exit branch reverses both steps.
                StyledPlayerView.switchTargetView(exoPlayer, playerView, playerViewFullscreen)
            }

        } else {
            player?.let { exoPlayer ->
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_VISIBLE)

                val actionBar = supportActionBar
                actionBar?.show()
                // Rotate screen into PORTRAIT
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                playerView.visibility = View.VISIBLE
                playerViewFullscreen.visibility = View.GONE
                StyledPlayerView.switchTargetView(exoPlayer, playerViewFullscreen, playerView)
            }


        }
    }



}
