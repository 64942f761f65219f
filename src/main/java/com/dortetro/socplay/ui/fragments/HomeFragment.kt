/*
 * Builds the home screen: one server request returns channels, idols and posts, and each set fills
 * its own list with a fresh adapter. loadData checks connectivity, switches between the shimmer
 * placeholder, the swipe-refresh content and two error panels, and uses isLoadingData so only one
 * request runs at a time. Taps on items build an Intent and pass it through showInterstitialAd,
 * which shows a preloaded ad first if there is one and opens the screen once the ad closes. Block
 * and report actions need a user id other than -1; otherwise they open the login screen.
 * shareUtils must be set in onCreateView before any request reads the user id from it.
 */
package com.dortetro.socplay.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.DetailChannelActivity
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Channel
import com.dortetro.socplay.models.Home
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.ResultMessage
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.ChannelBaseAdapter
import com.dortetro.socplay.ui.adapters.IdolBaseAdapter
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.dialogs.DialogMoreIdol
import com.dortetro.socplay.ui.dialogs.DialogMorePost
import com.dortetro.socplay.ui.dialogs.DialogReportIdol
import com.dortetro.socplay.ui.dialogs.DialogReportPost

import ads.AdThrottle

import app.network.HomeApi
import app.network.IdolApi
import app.network.PostActionApi

import app.network.RetrofitClient

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import listeners.DetailChannelListenerContract
import listeners.IdolListener
import listeners.OnPostListener

import java.util.Random

class HomeFragment : Fragment(), View.OnClickListener {
    /**
     * Both reload buttons retry with the full shimmer placeholder, the same as the first load.
     * Clicks from any other view are ignored.
     */
    override fun onClick(v: View?) {
        when (v) {
            btnReloadErrorLoadData,
            btnReloadErrorNetwork -> {
                loadData(true)
            }
            else -> {
            }
        }
    }

    /**
     * Holds at most one loaded ad. It is set by loadInterstitialAd and cleared once the ad shows
     * or fails to show, so each loaded ad is shown only once.
     */
    private var mInterstitialAd: InterstitialAd? = null
    private var isFirstTime: Boolean = true

    private lateinit var layoutScrollView: NestedScrollView
    private lateinit var rvChannels: RecyclerView
    private lateinit var rvIdols: RecyclerView
    private lateinit var rvPosts: RecyclerView

    /**
     * These stay null until the first successful response builds them. That is why the span lookup
     * and the block callbacks reach them through null checks or safe calls.
     */
    private var adapterChannels: ChannelBaseAdapter? = null
    private var adapterIdol: IdolBaseAdapter? = null
    private var adapterPost: PostBaseAdapter? = null

    private lateinit var gridLayoutManagerChannels: GridLayoutManager
    private lateinit var gridLayoutManagerIdol: GridLayoutManager
    private lateinit var linearLayoutManagerPost: LinearLayoutManager

    /**
     * The inflated view is kept and returned again on later onCreateView calls, so views,
     * listeners and lists are set up only once per fragment instance.
     */
    private var rootView: View? = null
    private lateinit var layoutShimmer: ShimmerFrameLayout
    private lateinit var layoutLoading: ConstraintLayout
    private lateinit var layoutError: ConstraintLayout
    private lateinit var layoutErrorLoadData: ConstraintLayout
    private lateinit var layoutErrorNetwork: ConstraintLayout
    private lateinit var btnReloadErrorLoadData: Button
    private lateinit var btnReloadErrorNetwork: Button
    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * Passed to User.getUserId by every request. loadData, blockIdol, blockPost, likePost and
     * dislikePost dereference it with !!, so they depend on onCreateView having set it first.
     */
    private var shareUtils: AdThrottle? = null
    private var layoutAd: LinearLayoutCompat? = null

    /**
     * Set to true just before the home request is enqueued and reset in both of its callbacks.
     * While it is true, loadData returns at once, so a swipe or a button press during a load does
     * not start a second request.
     */
    private var isLoadingData = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {}
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // On the first call only, this branch inflates the layout, wires the views, starts the
        // first load and preloads an ad. Later calls return the cached view unchanged.
        if (rootView == null) {
            // Init ShareUtils
            if (shareUtils == null) {
                shareUtils = AdThrottle(requireContext())
            }

            // Inflate Layout
            rootView = inflater.inflate(R.layout.fragment_home, container, false)

            // Find Views
            layoutShimmer = rootView!!.findViewById(R.id.shimmer_loading)
            layoutLoading = rootView!!.findViewById(R.id.layout_loading)
            layoutError = rootView!!.findViewById(R.id.layout_error)
            layoutErrorLoadData = rootView!!.findViewById(R.id.layout_error_load_data)
            layoutErrorNetwork = rootView!!.findViewById(R.id.layout_error_network)

            btnReloadErrorLoadData = rootView!!.findViewById(R.id.btn_reload_error_load_data)
            btnReloadErrorLoadData.setOnClickListener(this)

            btnReloadErrorNetwork = rootView!!.findViewById(R.id.btn_reload_error_network)
            btnReloadErrorNetwork.setOnClickListener(this)

            refreshLayout = rootView!!.findViewById(R.id.refresh_layout)
            layoutScrollView = rootView!!.findViewById(R.id.layout_scrollview)

            rvChannels = rootView!!.findViewById(R.id.rv_channels)
            rvIdols = rootView!!.findViewById(R.id.rv_idols)
            rvPosts = rootView!!.findViewById(R.id.rv_posts)

            // Grid Layout for Channels
            gridLayoutManagerChannels = GridLayoutManager(activity, resources.getInteger(R.integer.span_count_channels))
            // Worked example: if span_count_channels is 3, a header item fills all 3 cells and
            // each channel takes 1, giving three channels per row under each header. Before the
            // adapter exists, every position is treated as a full row.
            gridLayoutManagerChannels.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Headers take the full row, other items one cell
                    return if (adapterChannels != null) {
                        if (adapterChannels!!.getItemViewType(position) ==
                            adapterChannels!!.VIEW_HEADER
                        )
                            gridLayoutManagerChannels.spanCount else 1
                    } else {
                        gridLayoutManagerChannels.spanCount
                    }
                }
            }
            rvChannels.layoutManager = gridLayoutManagerChannels

            // Grid Layout for Idols
            gridLayoutManagerIdol = GridLayoutManager(activity, resources.getInteger(R.integer.span_count_idols))
            rvIdols.layoutManager = gridLayoutManagerIdol

            // Linear Layout Manager for Posts
            linearLayoutManagerPost = LinearLayoutManager(activity)
            rvPosts.layoutManager = linearLayoutManagerPost

            // Swipe to Refresh data
            refreshLayout.setOnRefreshListener {
                // A swipe passes false, so the current lists stay visible under the refresh
                // spinner and the shimmer is not shown.
                loadData(false)
            }
            refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light
            )

            // Load Data for first time
            layoutShimmer.startShimmer()
            // The first load runs with the shimmer placeholder. The ad load starts right after it
            // and runs alongside it.
            loadData(true)

            // Load Interstitial Ad
            loadInterstitialAd()
        }
        return rootView
    }

    private fun loadData(showLoading: Boolean) {
        // Also covers a swipe made while a load is in flight. In that case the spinner stays on
        // until the running request finishes and resets it.
        if (isLoadingData) return

        // The error panel is hidden first so that a retry which succeeds does not leave the old
        // error in view.
        layoutError.visibility = View.GONE

        // Check Network Connection
        val cm = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // A null activeNetworkInfo counts as offline. A network that is still connecting counts as
        // available.
        val hasNetwork = activeNetwork?.isConnectedOrConnecting == true

        if (!hasNetwork) {
            // Shows the network panel without sending a request. isLoadingData is still false
            // here, so the retry button can call loadData again.
            showError(false)
            return
        }

        // Show Loading
        if (showLoading) {
            layoutShimmer.visibility = View.VISIBLE
            refreshLayout.visibility = View.GONE
        } else {
            layoutShimmer.visibility = View.GONE
            refreshLayout.visibility = View.VISIBLE
        }

        isLoadingData = true
        val service = RetrofitClient.getClient().create(HomeApi::class.java)
        // The request carries the method name from Method.GET_HOME and the current user id read
        // through shareUtils.
        val call = service.getHome(Method.GET_HOME.toString(), User.getUserId(shareUtils!!),0)
        Log.d("XXX", "version code: 4")
        call.enqueue(object : Callback<Home> {
            // Covers transport errors and conversion exceptions. It clears the loading flag, stops
            // the spinner and shows the load-failed panel.
            override fun onFailure(call: Call<Home>, t: Throwable) {
                Log.d("XXX", "error: ${t.message}")
                isLoadingData = false
                refreshLayout.isRefreshing = false
                showError(true)
            }

            // Loading state is reset for any HTTP response, including error statuses. A null body
            // shows the load-failed panel, as a failure does. The adapters are made with the
            // lists' own context, since the fragment may have been detached by now.
            override fun onResponse(call: Call<Home>, response: Response<Home>) {
                layoutShimmer.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
                refreshLayout.isRefreshing = false
                isLoadingData = false

                val body = response.body()
                if (body != null) {
                    run {
                        // Channel Adapter
                        val list = body.channels
                        // The raw channel list goes through Channel.processData first. Its output
                        // is what the adapter shows and what the header span lookup checks by view
                        // type.
                        adapterChannels = ChannelBaseAdapter(rvChannels.context,
                            Channel.processData(list),
                            rvChannels
                        )
                        adapterChannels?.onChannelListener = (object : DetailChannelListenerContract {
                            override fun onLoadMoreChannel(
                                currentPage: Int,
                                pageSize: Int
                            ) {
                            }

                            // The channel is bundled under "arg_channel", and the detail screen
                            // opens only after any pending ad.
                            override fun onDetailChannel(channel: Channel) {
                                val intent =
                                    Intent(
                                        requireContext(),
                                        DetailChannelActivity::class.java
                                    )
                                intent.putExtra(
                                    "arg_channel",
                                    channel.toBundle()
                                )
                                showInterstitialAd(intent)
                            }
                        })
                        rvChannels.adapter = adapterChannels
                    }

                    // Idol Adapter
                    run {
                        val pinnedIdolList: List<Idol> = body.idols
                        // Each successful load replaces the idol adapter with a new one, instead
                        // of updating the existing adapter in place.
                        adapterIdol = IdolBaseAdapter(rvIdols.context, pinnedIdolList, rvIdols)
                        adapterIdol?.onIdolListener = (object : IdolListener {
                            override fun onDetailIdol(idol: Idol) {
                                // Show Interstitial Ad before show detail
                                val intent =
                                    Intent(
                                        requireContext(),
                                        DetailIdolActivity::class.java
                                    )
                                // Idols always travel under the key "arg_dol". The idol tap in the
                                // post list below uses the same key.
                                intent.putExtra(
                                    "arg_dol",
                                    idol.toBundle()
                                )
                                showInterstitialAd(intent)
                            }

                            override fun onMoreIdol(idol: Idol) {
                                val dialogMoreIdol = DialogMoreIdol()
                                dialogMoreIdol.onMoreIdolListener = object : DialogMoreIdol.OnMoreIdolListener {
                                    override fun onBlockIdol() {
                                        // A user id of -1 sends the user to login instead. The id
                                        // is read through a new AdThrottle built from the current
                                        // context, not through shareUtils.
                                        if (User.getUserId(AdThrottle(requireContext())) != -1) {
                                            blockIdol(idol)
                                        } else {
                                            val intent = Intent(requireContext(), LoginActivity::class.java)
                                            startActivity(intent)
                                        }
                                    }

                                    override fun onReportIdol() {
                                        if (User.getUserId(AdThrottle(requireContext())) != -1) {
                                            DialogReportIdol(requireContext(), idol).show()
                                        } else {
                                            val intent = Intent(requireContext(), LoginActivity::class.java)
                                            startActivity(intent)
                                        }
                                    }

                                }

                                // The dialog is attached to the activity's fragment manager, so it
                                // is shown above the whole activity, not only this fragment.
                                dialogMoreIdol.show(requireActivity().supportFragmentManager, dialogMoreIdol.tag)
                            }
                        })
                        rvIdols.adapter = adapterIdol
                    }

                    // Post Adapter
                    run {
                        val pinnedPostList: List<Post> = body.posts

                        adapterPost = PostBaseAdapter(rvPosts.context, pinnedPostList, rvPosts)
                        adapterPost?.onPostListener = (object : OnPostListener {
                            override fun onLogin() {
                                val intent =
                                    Intent(
                                        requireContext(),
                                        LoginActivity::class.java
                                    )
                                startActivity(intent)
                            }
                            override fun onLoadMorePost(
                                currentPage: Int,
                                pageSize: Int
                            ) {
                            }

                            // A post may have no idol. Tapping in that case does nothing.
                            override fun onDetailIdol(idol: Idol?) {
                                if (idol != null) {
                                    val intent =
                                        Intent(
                                            requireContext(),
                                            DetailIdolActivity::class.java
                                        )
                                    intent.putExtra(
                                        "arg_dol",
                                        idol.toBundle()
                                    )
                                    showInterstitialAd(intent)
                                }
                            }

                            // isVideo picks the detail screen. Both screens receive the post under
                            // the same "arg_post" key.
                            override fun onDetailPost(post: Post) {
                                val intent: Intent
                                // Detail Post
                                if (post.isVideo) {
                                    intent =
                                        Intent(
                                            requireContext(),
                                            DetailPostVideoActivity::class.java
                                        )
                                    intent.putExtra("arg_post", post.toBundle())
                                } else {
                                    intent =
                                        Intent(
                                            requireContext(),
                                            DetailPostActivity::class.java
                                        )
                                    intent.putExtra(
                                        "arg_post",
                                        post.toBundle()
                                    )

                                }

                                showInterstitialAd(intent)
                            }

                            // Like and dislike only send the request. The list is not changed
                            // here, and the responses are not read.
                            override fun onLikePost(post: Post) {
                                likePost(post)
                            }

                            override fun onDislikePost(post: Post) {
                                dislikePost(post)
                            }

                            // The post is given to the dialog, and the dialog hands it back in
                            // onBlockPost and onReportPost.
                            override fun onMorePost(post: Post) {
                                val dialogMorePost = DialogMorePost()
                                dialogMorePost.currentPost = post
                                dialogMorePost.onMorePostListener =
                                    object : DialogMorePost.OnMorePostListener {
                                        override fun onBlockPost(post: Post) {
                                            // As with idols, a user id of -1 opens login instead
                                            // of blocking or reporting.
                                            if (User.getUserId(AdThrottle(context!!)) != -1) {
                                                blockPost(post)
                                            } else {
                                                val intent = Intent(requireContext(), LoginActivity::class.java)
                                                startActivity(intent)
                                            }
                                        }

                                        override fun onReportPost(post: Post) {
                                            if (User.getUserId(AdThrottle(context!!)) != -1) {
                                                DialogReportPost(requireContext(), post).show()
                                            } else {
                                                val intent = Intent(requireContext(), LoginActivity::class.java)
                                                startActivity(intent)
                                            }
                                        }

                                    }

                                dialogMorePost.show(
                                    requireActivity().supportFragmentManager,
                                    dialogMorePost.tag
                                )
                            }
                        })
                        rvPosts.adapter = adapterPost
                    }
                } else showError(true)
            }
        })
    }

    /**
     * true shows the load-failed panel and false shows the no-network panel. In both cases the
     * content is hidden so only the error panel is left.
     */
    private fun showError(loadData: Boolean) {
        layoutError.visibility = View.VISIBLE
        layoutLoading.visibility = View.GONE
        refreshLayout.visibility = View.GONE

        if (loadData) {
            layoutErrorLoadData.visibility = View.VISIBLE
            layoutErrorNetwork.visibility = View.GONE
        } else {
            layoutErrorLoadData.visibility = View.GONE
            layoutErrorNetwork.visibility = View.VISIBLE
        }
    }

    /** Ad Utils  */

    private fun showInterstitialAd(intent: Intent) {
        // Init ShareUtils
        if (shareUtils == null) {
            // The same lazy setup as in onCreateView, so shareUtils is set even if this is the
            // first use.
            shareUtils = AdThrottle(requireContext())
        }

        isFirstTime = false
        // If an ad is ready, the callback is attached and the ad is shown. The target screen opens
        // only when the ad is dismissed or fails to show. With no ad ready, a new load starts for
        // the next tap and the screen opens at once.
        if (mInterstitialAd != null) {
            if (mInterstitialAd != null) {
                // The callback is attached again on each call, so the intent that opens is always
                // the one from the current tap.
                mInterstitialAd!!.setFullScreenContentCallback(object : FullScreenContentCallback() {
                    override fun onAdDismissedFullScreenContent() {
                        startActivity(intent)
                    }

                    override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                        // An ad that cannot show (e.g. expired) is dropped and the screen opens.
                        mInterstitialAd = null
                        startActivity(intent)
                    }

                    override fun onAdShowedFullScreenContent() {
                        // Clearing the ad here means the next tap finds no ad, opens the screen
                        // directly and starts a new ad load.
                        mInterstitialAd = null
                    }
                })
            }
            if (mInterstitialAd != null) {
                mInterstitialAd!!.show(requireActivity())
            }
        } else {
            loadInterstitialAd()
            startActivity(intent)
        }
    }

    /**
     * The load runs in the background. The result is only stored, never shown here. A failed load
     * leaves no ad, so the next tap opens its screen directly and tries loading again.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        // [START load_ad]
        InterstitialAd.load(
            requireContext(),
            wb.c[Random().nextInt(1)],
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
        // [END load_ad]
    }

    private fun blockIdol(idol: Idol) {
        val idolService = RetrofitClient.getClient().create(IdolApi::class.java)
        // The block request carries the user id from shareUtils and the id of the idol.
        val call = IdolApi.Helper.blockIdol(idolService, User.getUserId(shareUtils!!), idol.id)
        call.enqueue(object : Callback<ResultMessage> {
            override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
                // This line is logged for every HTTP response, before the body or its success
                // field is checked.
                Log.d("TAG", "BLOCK IDOL SUCCESS")
                val body = response.body()
                if (body != null) {
                    if (body.success == 1) {
                        // The idol is removed from the list only when the server returns success
                        // == 1. Any other answer leaves the list unchanged.
                        adapterIdol?.remove(idol)
                    }
                }
            }

            override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
                // A failed request is only logged. The idol stays in the list.
                Log.d("TAG", "BLOCK IDOL FAIL")
            }
        })
    }

    private fun blockPost(post: Post) {
        val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
        // The post is blocked under the user id from shareUtils. The home lists are not reloaded
        // afterwards.
        val call = PostActionApi.Helper.blockPost(postActionService, User.getUserId(shareUtils!!), post.id)
        call.enqueue(object : Callback<ResultMessage> {
            override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
                val body = response.body()
                // The post is removed locally only when the server reports success == 1.
                if (body?.success == 1) adapterPost?.remove(post)
            }

            // On failure the post stays in the list and nothing is shown to the user.
            override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
            }
        })
    }

    private fun likePost(post: Post) {
        val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
        // The like request has both callbacks empty, so neither a success nor a failure changes
        // what the post list shows.
        val call = PostActionApi.Helper.likePost(postActionService, User.getUserId(shareUtils!!), post.id)
        call.enqueue(object : Callback<ResultMessage> {
            override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
            }

            override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
            }
        })
    }

    private fun dislikePost(post: Post) {
        val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
        // Dislike works the same way as likePost, with both callbacks empty.
        val call = PostActionApi.Helper.dislikePost(postActionService, User.getUserId(shareUtils!!), post.id)
        call.enqueue(object : Callback<ResultMessage> {
            override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
            }

            override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
            }
        })
    }

    /**
     * This can be called from outside the fragment. When the list is scrolled, the first call only
     * scrolls back to the top, and a later call made at the top refreshes. Example: with scrollY
     * at 500, the call just scrolls; the next call, made with scrollY at 0, starts a refresh.
     */
    fun reloadData() {
        if (layoutScrollView.scrollY != 0) {
            layoutScrollView.smoothScrollTo(0, 0)
        } else {
            // SwipeRefreshLayout does not call its refresh listener when refreshing is set from
            // code. So the spinner is turned on here and loadData is called directly.
            refreshLayout.isRefreshing = true
            loadData(false)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeFragment {
            // The arguments bundle is always empty, and onCreate reads nothing from it.
            val fragment = HomeFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }
}
