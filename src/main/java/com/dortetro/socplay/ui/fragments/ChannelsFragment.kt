/*
 * Shows two grids fetched over Retrofit, idols and channels grouped under category headers, with
 * shimmer, pull-to-refresh and error screens. loadData checks connectivity, then starts both list
 * requests at once; each response builds its adapter and wires click listeners. Scrolling the
 * outer scroll view to the very bottom pages in more channels through the channel adapter's
 * listener into loadMoreChannel, which uses the adapter's index, loading and finished fields as
 * shared paging state. Opening an idol or channel detail screen goes through showInterstitialAd,
 * which shows a preloaded interstitial first when one is ready. Blocking and reporting an idol
 * require a user id other than -1.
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

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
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
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Channel
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.ResultMessage
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.ChannelBaseAdapter
import com.dortetro.socplay.ui.adapters.IdolBaseAdapter
import com.dortetro.socplay.ui.dialogs.DialogMoreIdol
import com.dortetro.socplay.ui.dialogs.DialogReportIdol

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ads.AdThrottle

import app.network.ChannelApi
import app.network.IdolApi
import app.network.RetrofitClient

import listeners.DetailChannelListenerContract
import listeners.IdolListener

import java.util.Calendar
import java.util.Random

/**
 * Holds the views, adapters and loading flags for one screen; the views are bound once in
 * onCreateView and reused afterwards.
 */
class ChannelsFragment : Fragment(), View.OnClickListener {
    var isFirstTime = true

    companion object {
        @JvmStatic
        fun newInstance(): ChannelsFragment {
            // Uses an empty arguments Bundle, so onCreate's arguments block has nothing to read.
            return ChannelsFragment().apply {
                arguments = Bundle()
            }
        }
    }

    private lateinit var layoutShimmer: ShimmerFrameLayout
    private lateinit var layoutLoading: ConstraintLayout
    private lateinit var layoutError: ConstraintLayout
    private lateinit var layoutErrorLoadData: ConstraintLayout
    private lateinit var layoutErrorNetwork: ConstraintLayout

    private lateinit var btnReloadErrorLoadData: Button
    private lateinit var btnReloadErrorNetwork: Button

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var layoutScrollView: NestedScrollView

    private lateinit var rvChannels: RecyclerView
    private lateinit var rvIdols: RecyclerView

    /**
     * Holds the preloaded interstitial; it is set to null once shown or when it fails, so each
     * loaded ad is shown at most once.
     */
    private var mInterstitialAd: InterstitialAd? = null

    private lateinit var gridLayoutManagerChannels: GridLayoutManager
    private lateinit var gridLayoutManagerIdol: GridLayoutManager

    /**
     * Both adapters are replaced with new instances on every successful list response, which also
     * resets the channel paging state to that adapter's initial values.
     */
    private var adapterIdol: IdolBaseAdapter? = null
    private var adapterChannels: ChannelBaseAdapter? = null

    /**
     * Caches the inflated layout, so later onCreateView calls return the same view without binding
     * views or reloading data again.
     */
    private var rootView: View? = null
    /**
     * Guards loadData and loadMoreChannel against overlapping requests; both list requests in
     * loadData share this one flag.
     */
    private var isLoadingData = false
    /**
     * Used to read the user id for every request; it is created here before the first loadData
     * call, which dereferences it with !!.
     */
    private var shareUtils: AdThrottle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // All binding, listeners and the first load happen only on the first onCreateView for this
        // fragment instance.
        if (rootView == null) {
            if (shareUtils == null) {
                shareUtils = AdThrottle(requireContext())
            }

            rootView = inflater.inflate(R.layout.fragment_channels, container, false)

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
            // Runs on every scroll change of the outer scroll view, since the channel grid sits
            // inside it and the scroll view, not the RecyclerView, does the scrolling.
            layoutScrollView.viewTreeObserver.addOnScrollChangedListener {
                // On ScrollView Scroll Changed
                val view = layoutScrollView.getChildAt(layoutScrollView.childCount - 1)

                // Distance from the last child's bottom edge to the visible bottom; 0 means the
                // user has reached the very end of the content.
                val diff = view.bottom - (layoutScrollView.height + layoutScrollView.scrollY)
                if (diff == 0) {
                    // Load more channels
                    adapterChannels?.let {
                        if (!it.loading && !it.finished) {
                            // Offset is index times the page size of 15, for example index 2 asks
                            // for channels from offset 30. Setting loading here stops later scroll
                            // events from requesting the same page again until the response clears
                            // it.
                            it.onChannelListener?.onLoadMoreChannel(it.index, (it.index * 15))
                            it.loading = true
                        }
                    }
                }
            }

            rvChannels = rootView!!.findViewById(R.id.rv_channels)
            rvIdols = rootView!!.findViewById(R.id.rv_idols)

            val spanCount = resources.getInteger(R.integer.span_count_channels)
            gridLayoutManagerChannels = GridLayoutManager(activity, spanCount)
            // Header rows take the whole row, other channel items take one span each; while no
            // adapter exists every position is treated as full width.
            gridLayoutManagerChannels.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    return adapterChannels?.let { adapter ->
                        when (adapter.getItemViewType(position)) {
                            adapter.VIEW_HEADER -> {
                                gridLayoutManagerChannels.spanCount
                            }
                            else -> 1
                        }
                    } ?: run {
                        gridLayoutManagerChannels.spanCount
                    }
                }
            }
            rvChannels.layoutManager = gridLayoutManagerChannels

            val spanCountIdol = resources.getInteger(R.integer.span_count_idols)
            gridLayoutManagerIdol = GridLayoutManager(activity, spanCountIdol)
            rvIdols.layoutManager = gridLayoutManagerIdol

            // A pull-to-refresh reload keeps the list visible instead of swapping in the shimmer.
            refreshLayout.setOnRefreshListener {
                loadData(false)
            }
            refreshLayout.setColorSchemeResources(
                    android.R.color.holo_blue_bright,
                    android.R.color.holo_green_light,
                    android.R.color.holo_orange_light,
                    android.R.color.holo_red_light
            )

            // The shimmer animates while the first load runs with isStart true, which keeps it
            // visible until a response arrives.
            layoutShimmer.startShimmer()
            loadData(true)
            loadInterstitialAd()
        }
        return rootView
    }

    /**
     * Both reload buttons restart the load as a fresh start, showing the shimmer again.
     */
    override fun onClick(v: View?) {
        when(v) {
            btnReloadErrorLoadData, btnReloadErrorNetwork -> {
                loadData(true)
            }
        }
    }

    /**
     * Hides the list and the loading layout; true shows the data-load error panel, false shows the
     * no-network panel.
     */
    private fun showError(isLoadData: Boolean) {
        layoutError.visibility = View.VISIBLE
        layoutLoading.visibility = View.GONE
        refreshLayout.visibility = View.GONE

        if (isLoadData) {
            layoutErrorLoadData.visibility = View.VISIBLE
            layoutErrorNetwork.visibility = View.GONE
        } else {
            layoutErrorLoadData.visibility = View.GONE
            layoutErrorNetwork.visibility = View.VISIBLE
        }
    }

    /**
     * Does nothing while a previous load is still in flight. isStart true shows the shimmer, false
     * shows the refresh layout, as for pull-to-refresh.
     */
    private fun loadData(isStart: Boolean) {
        if (!isLoadingData) {
            layoutError.visibility = View.GONE

            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo: NetworkInfo? = connectivityManager.activeNetworkInfo
            // With no active or connecting network, no request is made and the network error panel
            // is shown instead.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
                showError(false)
                return
            }

            if (isStart) {
                layoutShimmer.visibility = View.VISIBLE
                refreshLayout.visibility = View.GONE
            } else {
                layoutShimmer.visibility = View.GONE
                refreshLayout.visibility = View.VISIBLE
            }
            // Cleared by whichever of the two callbacks below returns first, and again by the
            // second.
            isLoadingData = true

            val idolApiService = RetrofitClient.getClient().create(IdolApi::class.java)
            // Requests the full idol list; the user id from AdThrottle goes with each request.
            val idolCall = idolApiService.getIdols(Method.GET_LIST_IDOL.toString(), User.getUserId(shareUtils!!), 0, 0)
            Log.d("XXX", "version code: 4")
            idolCall.enqueue(object: Callback<List<Idol>> {
                override fun onFailure(call: Call<List<Idol>>, t: Throwable) {
                    Log.d("XXX", "error: " + t.message)
                    isLoadingData = false
                    refreshLayout.isRefreshing = false
                    showError(true)
                }

                override fun onResponse(call: Call<List<Idol>>, response: Response<List<Idol>>) {
                    layoutShimmer.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE
                    refreshLayout.isRefreshing = false
                    isLoadingData = false

                    // A response with no body, for example an HTTP error, leaves the previous idol
                    // adapter in place while the list is still made visible.
                    response.body()?.let { idols ->
                        adapterIdol = IdolBaseAdapter(rvIdols.context, idols, rvIdols)
                        adapterIdol?.onIdolListener = (object : IdolListener {
                            override fun onDetailIdol(idol: Idol) {
                                val intent = Intent(requireContext(), DetailIdolActivity::class.java)
                                intent.putExtra("arg_dol", idol.toBundle())

                                showInterstitialAd(intent)
                            }

                            override fun onMoreIdol(idol: Idol) {
                                // Offer block or report for this idol
                                val dialogMoreIdol = DialogMoreIdol()
                                dialogMoreIdol.onMoreIdolListener = (object : DialogMoreIdol.OnMoreIdolListener {
                                    override fun onBlockIdol() {
                                        // A user id of -1 sends the user to LoginActivity instead
                                        // of blocking; the report action below follows the same
                                        // rule.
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
                                })
                                dialogMoreIdol.show(requireActivity().supportFragmentManager, dialogMoreIdol.tag)
                            }
                        })
                        rvIdols.adapter = adapterIdol
                    }
                }
            })

            val channelApiService = RetrofitClient.getClient().create(ChannelApi::class.java)
            // Always asks for the first page at offset 0, so a refresh starts paging over.
            val channelCall = ChannelApi.Helper.getChannels(channelApiService, User.getUserId(shareUtils!!), 0)
            Log.d("XXX", "version code: 4")
            channelCall.enqueue(object: Callback<List<Channel>> {
                override fun onFailure(call: Call<List<Channel>>, t: Throwable) {
                    Log.d("XXX", "error: " + t.message)
                    isLoadingData = false
                    refreshLayout.isRefreshing = false
                    showError(true)
                }

                override fun onResponse(call: Call<List<Channel>>, response: Response<List<Channel>>) {
                    layoutShimmer.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE
                    refreshLayout.isRefreshing = false
                    isLoadingData = false

                    response.body()?.let { channels ->
                        var processChannels = Channel.processData(channels)
                        adapterChannels = ChannelBaseAdapter(rvChannels.context, processChannels, rvChannels)
                        adapterChannels?.let { adapter ->
                            adapter.onChannelListener = (object : DetailChannelListenerContract {
                                override fun onDetailChannel(channel: Channel) {
                                    val intent = Intent(requireContext(), DetailChannelActivity::class.java)
                                    intent.putExtra("arg_channel", channel.toBundle())

                                    showInterstitialAd(intent)
                                }

                                // Ignores the passed arguments and reads the adapter's index
                                // again; the values match those the scroll listener passes.
                                override fun onLoadMoreChannel(currentIndex: Int, offset: Int) {
                                    loadMoreChannel(adapter.index, adapter.index * 15)
                                }
                            })
                        }

                        rvChannels.adapter = adapterChannels
                    }
                }
            })
        }
    }

    /**
     * Stops any refresh spinner first, since paging uses its own in-list placeholder rather than
     * the pull-to-refresh indicator.
     */
    private fun loadMoreChannel(currentIndex: Int, offset: Int) {
        refreshLayout.isRefreshing = false
        if (!isLoadingData) {
            isLoadingData = true
            // A null item is appended as the loading placeholder at the end of the list; both
            // callbacks expect it to be the last item when they run.
            adapterChannels?.let { adapter ->
                adapter.add(null)
                adapter.notifyDataSetChanged()
            }

            val channelApiService = RetrofitClient.getClient().create(ChannelApi::class.java)

            val channelCall = ChannelApi.Helper.getChannels(channelApiService, User.getUserId(shareUtils!!), offset)
            channelCall.enqueue(object: Callback<List<Channel>> {
                override fun onFailure(call: Call<List<Channel>>, t: Throwable) {
                    Log.d("XXX", "error: " + t.message)
                    isLoadingData = false
                    // A failed page marks paging finished, so the scroll listener asks for no
                    // further pages until a full reload builds a new adapter.
                    adapterChannels?.let { adapter ->
                        adapter.finished = true
                        var channel: Channel? = adapter.items[adapter.getItemCount()-1]
                        if (channel == null) {
                            adapter.remove(channel)
                        }
                        adapter.notifyItemRemoved(adapter.getItemCount())
                        adapter.notifyDataSetChanged()
                    }
                }

                override fun onResponse(call: Call<List<Channel>>, response: Response<List<Channel>>) {
                    isLoadingData = false
                    val channels = response.body()
                    // Only a non-empty body is merged; a null or empty body ends paging in the
                    // else branch.
                    if (channels != null && channels.isNotEmpty()) {
                        adapterChannels?.let { adapter ->
                            // Drop the loading placeholder
                            adapter.remove(adapter.items[adapter.getItemCount()-1])
                            adapter.notifyDataSetChanged()

                            // A page shorter than the page size of 15 is taken as the last page,
                            // for example 9 items marks paging finished after they are added.
                            if (channels.size < 15) {
                                adapter.finished = true
                            }

                            // lastChannel starts from the adapter's last real channel so that the
                            // header check continues across page boundaries.
                            var hasItemAdd = false
                            var lastChannel = adapter.lastChannel
                            for (i in 0 until channels.size) {
                                if (!Channel.checkExists(adapter.items, channels[i])) {
                                    // Items already in the list are skipped. When a new item's
                                    // category id differs from the previous channel's, a header
                                    // row is inserted first, for example a category 3 channel
                                    // followed by a category 5 channel gets a category 5 header
                                    // between them.
                                    if ((lastChannel != null) && (channels[i].channelCategory!!.id != lastChannel.channelCategory!!.id)) {
                                        // The header is built as a Channel of TYPE_HEADER carrying
                                        // the category; its id comes from the current time in
                                        // milliseconds converted to Int.
                                        val categoryTitle = Channel(Calendar.getInstance().timeInMillis.toInt(), channels[i].channelCategory!!.id, "", "", "", channels[i].channelCategory!!, Channel.TYPE_HEADER)
                                        adapter.add(categoryTitle)
                                    }

                                    adapter.add(channels[i])
                                    lastChannel = channels[i]
                                    hasItemAdd = true
                                    adapter.notifyDataSetChanged()
                                }
                            }

                            // The page index only advances when at least one new channel was
                            // added; a page made only of duplicates ends paging.
                            if (hasItemAdd) {
                                adapter.index = currentIndex+1
                            } else {
                                adapter.finished = true
                            }

                            adapter.loading = false
                        }
                    } else {
                        // Ends paging and drops the trailing placeholder; loading on the adapter
                        // is not cleared on this path.
                        adapterChannels?.let { adapter ->
                            adapter.finished = true
                            adapter.remove(adapter.items[adapter.getItemCount()-1])
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the block request for the current user and the given idol.
     */
    private fun blockIdol(idol: Idol) {
        val idolApi = RetrofitClient.getClient().create(IdolApi::class.java)
        val resultMessageCall = IdolApi.Helper.blockIdol(idolApi, User.getUserId(shareUtils!!), idol.id)
        resultMessageCall.enqueue(object: Callback<ResultMessage> {
            override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
                Log.d("TAG", "BLOCK IDOL FAIL")
            }

            override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
                Log.d("TAG", "BLOCK IDOL SUCCESS")
                response.body()?.let { body ->
                    if (body.success == 1) {
                        // The idol leaves the list only when the server reports success as 1; any
                        // other value or a missing body leaves the list unchanged.
                        adapterIdol?.let { adapter ->
                            adapter.remove(idol)
                        }
                    }
                }
            }
        })
    }

    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()

        var r = Random()
        val min = 0
        val max = 0

        // With min and max both 0 this is r.nextInt(1) + 0, so index is always 0.
        val index = r.nextInt((max - min) + 1) + min

        // The loaded ad is stored for the next detail click; a load failure clears it, so the next
        // click opens the screen without an ad.
        InterstitialAd.load(requireContext(), wb.e[index], adRequest, object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }
        })
    }

    /**
     * Every path through this method ends by starting the given intent, either right away or after
     * the ad closes or fails to show.
     */
    private fun showInterstitialAd(intent: Intent) {
        if (shareUtils == null) {
            shareUtils = AdThrottle(requireContext())
        }

        isFirstTime = false

        // The callback must be set before show so that the target screen opens after the ad is
        // dismissed.
        if (mInterstitialAd != null) {
            mInterstitialAd?.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    startActivity(intent)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    // An ad that cannot show (e.g. expired) is dropped and the screen opens.
                    mInterstitialAd = null
                    startActivity(intent)
                }

                override fun onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                    mInterstitialAd = null
                }
            }

            // Once the ad has been shown the reference is cleared in onAdShowedFullScreenContent,
            // and this path starts no new load, so the next click takes the else branch below.
            mInterstitialAd?.show(requireActivity())
        } else {
            // Starts loading an ad for a later click while the screen opens right away without
            // waiting for it.
            loadInterstitialAd()
            startActivity(intent)
        }
    }

    /**
     * When the list is scrolled down, this only scrolls back to the top; a call made while already
     * at the top shows the refresh spinner and reloads without the shimmer.
     */
    fun reloadData() {
        if (layoutScrollView.scrollY != 0) {
            layoutScrollView.smoothScrollTo(0,0)
        } else {
            refreshLayout.isRefreshing = true
            loadData(false)
        }
    }
}
