/*
 * Shows a paged feed of posts that can be swiped to refresh, loaded over Retrofit, and routes the
 * adapter's callbacks to like, dislike, block, report, login and detail screens. onCreateView
 * builds the view once, then calls loadData(true) for page 0 and loadInterstitialAd. loadData
 * replaces the adapter and wires its OnPostListener, whose onLoadMorePost callback drives
 * loadMorePost for later pages. The isLoadingData flag is shared by both loaders, so only one feed
 * request is pending at a time. Detail screens open through showInterstitialAd, which may show a
 * cached interstitial first and start the activity once it is dismissed.
 */
package com.dortetro.socplay.ui.fragments

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.R
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.ResultMessage
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.dialogs.DialogMorePost
import com.dortetro.socplay.ui.dialogs.DialogReportPost
import ads.AdThrottle
import app.network.PostActionApi
import app.network.PostApi
import app.network.RetrofitClient
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import listeners.OnPostListener
import java.util.Random

/**
 * Implements View.OnClickListener only for the two reload buttons on the error panels.
 */
class PostFragment : Fragment(), View.OnClickListener {
    /**
     * Kept across onCreateView calls: once set, later calls return the same view without
     * inflating, binding or loading again.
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
    private lateinit var rvPost: RecyclerView
    /**
     * Null until the first successful loadData. Each successful loadData replaces it with a new
     * adapter built from the returned list.
     */
    private var adapterPost: PostBaseAdapter? = null
    /**
     * Created lazily in onCreateView or showInterstitialAd. It is passed to User.getUserId for
     * every request and asked whether an ad is due. The !! uses elsewhere assume onCreateView has
     * already set it.
     */
    private var shareUtils: AdThrottle? = null
    /**
     * Holds at most one loaded interstitial. It is cleared when loading fails, when it fails to
     * show and once it has shown, so each ad is shown once.
     */
    private var mInterstitialAd: InterstitialAd? = null

    /**
     * Guard shared by loadData and loadMorePost. It is set before a feed request is enqueued and
     * cleared in both callbacks, so a second request is skipped while one is pending.
     */
    private var isLoadingData = false

    private var linearLayoutManager: LinearLayoutManager? = null

    /**
     * Sends a block request with the current user id. The list changes only inside the response
     * callback, so a network failure only logs and leaves the post visible.
     */
    internal fun blockPost(post: Post) {
        val apiInterface: PostActionApi =
            RetrofitClient.getClient().create(PostActionApi::class.java)
        PostActionApi.Helper.blockPost(apiInterface, User.getUserId(shareUtils!!), post.id).enqueue(object :
            Callback<ResultMessage?> {
            override fun onResponse(call: Call<ResultMessage?>, response: Response<ResultMessage?>) {
                val result = response.body()
                Log.d("TAG", "BLOCK POST SUCCESS")
                // The post is removed only when the server reports success == 1.
                if (result?.success == 1) adapterPost?.run {
                    remove(post)
                }
            }

            override fun onFailure(call: Call<ResultMessage?>, t: Throwable) {
                Log.d("TAG", "BLOCK POST ERROR")
            }
        })
    }

    /**
     * Fires a dislike request and ignores both outcome callbacks, so the server's answer never
     * reaches the UI.
     */
    internal fun dislikePost(post: Post) {
        val apiInterface: PostActionApi =
            RetrofitClient.getClient().create(PostActionApi::class.java)
        PostActionApi.Helper.dislikePost(apiInterface, User.getUserId(shareUtils!!), post.id).enqueue(object :
            Callback<ResultMessage?> {
            override fun onResponse(call: Call<ResultMessage?>, response: Response<ResultMessage?>) {
            }

            override fun onFailure(call: Call<ResultMessage?>, t: Throwable) {

            }
        })
    }

    /**
     * Loads the first page (offset 0) and replaces the whole list. isShowFullLoading chooses
     * between the shimmer placeholder (first load, reload buttons) and keeping the list visible
     * under the swipe spinner (pull to refresh, reloadData).
     */
    private fun loadData(isShowFullLoading: Boolean) {
        if (!isLoadingData) {
            layoutError.visibility = View.GONE
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // With no active or connecting network, the network error panel is shown and no
            // request is made. isLoadingData stays false, so a later retry can start.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
                showError(false)
                return
            } else {
                if (isShowFullLoading) {
                    layoutShimmer.visibility = View.VISIBLE
                    refreshLayout.visibility = View.GONE
                } else {
                    layoutShimmer.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE
                }
            }
            // Set only after the connectivity check passes, so the early return above cannot leave
            // the flag stuck at true.
            isLoadingData = true
            val apiInterface: PostApi = RetrofitClient.getClient().create(PostApi::class.java)
            val call = PostApi.Helper.getPosts(apiInterface, User.getUserId(shareUtils!!), 0)
            Log.d("XXX", "version code: 4")
            call.enqueue(object :
                Callback<List<Post>?> {
                override fun onResponse(
                    call: Call<List<Post>?>,
                    response: Response<List<Post>?>
                ) {
                    // Any response, even an HTTP error with a null body, hides the shimmer, stops
                    // the spinner and clears the flag. A null body leaves the previous adapter and
                    // list in place.
                    layoutShimmer.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE

                    refreshLayout.isRefreshing = false
                    isLoadingData = false

                    val posts = response.body()
                    if (posts != null) {
                        // A new adapter is built on every successful load instead of updating the
                        // old one, so any paging state held by the old adapter is dropped with it.
                        adapterPost = PostBaseAdapter(rvPost.context, posts, rvPost)
                        adapterPost?.run {
                            onPostListener = object : OnPostListener {
                                override fun onDislikePost(post: Post) {
                                    dislikePost(post)
                                }

                                override fun onLikePost(post: Post) {
                                    likePost(post)
                                }

                                override fun onMorePost(post: Post) {
                                    val dialogMorePost = DialogMorePost()
                                    dialogMorePost.currentPost = post
                                    dialogMorePost.onMorePostListener = (object :
                                        DialogMorePost.OnMorePostListener {
                                        override fun onBlockPost(post: Post) {
                                            // Blocking needs a logged-in user: a user id of -1
                                            // sends the user to LoginActivity instead. The id is
                                            // read through a new AdThrottle built from the
                                            // fragment context, not through shareUtils.
                                            if (User.getUserId(AdThrottle(this@PostFragment.context!!)) != -1) {
                                                blockPost(post)
                                            } else {
                                                val intent = Intent(
                                                    requireContext(),
                                                    LoginActivity::class.java
                                                )
                                                startActivity(intent)
                                            }
                                        }

                                        override fun onReportPost(post: Post) {
                                            // Same login check as blocking. A logged-in user gets
                                            // the report dialog for this post.
                                            if (User.getUserId(AdThrottle(this@PostFragment.context!!)) != -1) {
                                                DialogReportPost(requireContext(), post).show()
                                            } else {
                                                val intent = Intent(
                                                    requireContext(),
                                                    LoginActivity::class.java
                                                )
                                                startActivity(intent)
                                            }
                                        }

                                    })
                                    dialogMorePost.show(
                                        requireActivity().supportFragmentManager,
                                        dialogMorePost.tag
                                    )
                                }

                                // A null idol does nothing. Otherwise the idol goes in as a bundle
                                // under arg_dol, and the screen opens through the interstitial
                                // gate.
                                override fun onDetailIdol(idol: Idol?) {
                                    if (idol != null) {
                                        val intent = Intent(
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

                                override fun onDetailPost(currentPost: Post) {
                                    val intent: Intent
                                    // Video posts open DetailPostVideoActivity and all others open
                                    // DetailPostActivity. Both get the post bundle under arg_post.
                                    if (currentPost.isVideo) {
                                        intent = Intent(
                                            requireContext(),
                                            DetailPostVideoActivity::class.java
                                        )
                                        intent.putExtra(
                                            "arg_post",
                                            currentPost.toBundle()
                                        )
                                    } else {
                                        intent =
                                            Intent(requireContext(), DetailPostActivity::class.java)
                                        intent.putExtra(
                                            "arg_post",
                                            currentPost.toBundle()
                                        )
                                    }
                                    showInterstitialAd(intent)
                                }

                                override fun onLoadMorePost(totalItem: Int, lastItem: Int) {
                                    // The totals the adapter passes in are ignored. The offset
                                    // comes from the adapter's own index at 15 posts per page,
                                    // e.g. index 2 requests offset 30.
                                    loadMorePost(this@run.index, this@run.index * 15)
                                }

                                override fun onLogin() {
                                    val intent = Intent(requireContext(), LoginActivity::class.java)
                                    startActivity(intent)
                                }

                            }
                        }
                        rvPost.adapter = adapterPost
                    }

                }

                // A transport failure shows the load-data error panel, whose button retries with
                // loadData(true).
                override fun onFailure(call: Call<List<Post>?>, t: Throwable) {
                    Log.d("XXX", "error: " + t.message)
                    isLoadingData = false
                    refreshLayout.isRefreshing = false
                    showError(true)
                }
            })
        } else {
            // Dropped while another load runs, and with it the spinner a swipe or reloadData set.
            refreshLayout.isRefreshing = false
        }
    }


    /**
     * Requests one interstitial asynchronously, and the result lands in mInterstitialAd through
     * the callback. A show attempt made before it arrives starts the activity directly.
     * Random().nextInt(1) always returns 0, so the same index is used on every call.
     */
    private fun loadInterstitialAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        InterstitialAd.load(
            requireContext(),
            wb.f[Random().nextInt(1)],
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    mInterstitialAd = null
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    this@PostFragment.mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * Appends the page at offset, with a trailing null item shown while it loads. currentIndex is
     * the adapter's page index at request time, and it advances to currentIndex + 1 only if the
     * page added at least one new post.
     */
    internal fun loadMorePost(currentIndex: Int, offset: Int) {
        // Clears any swipe spinner first, because a paging load never uses it.
        refreshLayout.isRefreshing = false
        if (isLoadingData) {
            return
        }
        isLoadingData = true
        adapterPost?.run {
            // Both response paths below remove the last item again, and the failure path removes
            // it if it is still null.
            add(null)
            notifyDataSetChanged()
        }
        val apiInterface = RetrofitClient.getClient().create(PostApi::class.java)
        PostApi.Helper.getPosts(
            apiInterface,
            User.getUserId(shareUtils!!),
            offset
        ).enqueue(object :
            Callback<List<Post>?> {
            override fun onResponse(
                call: Call<List<Post>?>,
                response: Response<List<Post>?>
            ) {
                isLoadingData = false
                val messages = response.body()
                // An empty or missing page marks paging finished and removes the placeholder,
                // which is still the last item.
                if (messages == null || messages.isEmpty()) {
                    adapterPost?.run {
                        finished = true
                        remove(adapterPost!!.items[adapterPost!!.itemCount - 1])
                    }
                } else {
                    adapterPost?.run {
                        remove(adapterPost!!.items[adapterPost!!.itemCount - 1])
                        notifyDataSetChanged()
                        // A page shorter than 15 posts is taken as the last one. For example, 9
                        // posts set finished, yet they are still added below.
                        if (messages.size < 15) {
                            finished = true
                        }
                        var added = false
                        for (i in messages.indices) {
                            // Posts already in the list, as judged by Post.checkExists, are
                            // skipped, so overlapping pages show no duplicates.
                            if (!Post.checkExists(items, messages[i])) {
                                added = true
                                add(messages[i])
                                notifyDataSetChanged()
                            }
                        }
                        // If every returned post was already present, the index does not advance
                        // and paging stops, so the same offset is not requested again.
                        if (added) {
                            index = currentIndex + 1
                        } else {
                            finished = true
                        }
                        // The adapter's own loading flag is reset only here, after a non-empty
                        // page has been merged.
                        loading = false
                    }
                }
            }

            // A failed page marks this adapter finished. Only a full reload through loadData
            // builds a new adapter.
            override fun onFailure(call: Call<List<Post>?>, t: Throwable) {
                Log.d("XXX", "error: " + t.message)
                isLoadingData = false
                adapterPost?.run {
                    finished = true
                    // The last item is the loading placeholder, which goes.
                    if (items[itemCount - 1] == null) remove(null)
                    notifyItemRemoved(adapterPost!!.itemCount)
                    notifyDataSetChanged()
                }

            }
        })

    }

    internal fun likePost(post: Post) {
        val apiInterface: PostActionApi =
            RetrofitClient.getClient().create(PostActionApi::class.java)
        PostActionApi.Helper.likePost(apiInterface, User.getUserId(shareUtils!!), post.id).enqueue(object :
            Callback<ResultMessage?> {
            override fun onResponse(call: Call<ResultMessage?>, response: Response<ResultMessage?>) {
            }

            override fun onFailure(call: Call<ResultMessage?>, t: Throwable) {

            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The arguments are read but nothing is taken from them; newInstance supplies an empty
        // bundle.
        arguments?.let { }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflation, binding and the first load happen once per fragment instance. If the view is
        // requested again, the kept rootView is returned unchanged.
        if (rootView == null) {
            if (shareUtils == null) {
                shareUtils = AdThrottle(requireContext())
            }
            rootView = inflater.inflate(R.layout.fragment_post, container, false)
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
            rvPost = rootView!!.findViewById(R.id.rv_posts)

            linearLayoutManager = LinearLayoutManager(activity)

            rvPost.layoutManager = linearLayoutManager

            // Pull to refresh reloads page 0 and keeps the list visible while it runs.
            refreshLayout.setOnRefreshListener {
                loadData(false)
            }
            refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light
            )
            // The shimmer starts before loadData(true) makes it visible. An interstitial is then
            // prefetched, so one may be ready by the first detail tap.
            layoutShimmer.startShimmer()
            loadData(true)
            loadInterstitialAd()
        }
        return rootView
    }
    /**
     * If the list is scrolled down, the call only scrolls to the top. A refresh happens only when
     * the list is already at the top.
     */
    fun reloadData() {
        if (rvPost.computeVerticalScrollOffset() != 0) {
            rvPost.smoothScrollToPosition(0)
        } else {
            // The spinner is turned on by hand, since this path is not a swipe. loadData's
            // callbacks turn it off again.
            refreshLayout.isRefreshing = true
            loadData(false)
        }
    }

    companion object {

        /**
         * Builds the fragment with an empty arguments bundle.
         */
        @JvmStatic
        fun newInstance() =
            PostFragment().apply {
                arguments = Bundle().apply {

                }
            }
    }

    /**
     * Replaces the content with one of two error panels: true shows the load-data panel after a
     * failed request, false the network panel when there is no connection. loadData hides
     * layoutError again at its next attempt.
     */
    private fun showError(isLoadDataError: Boolean) {
        layoutError.visibility = View.VISIBLE
        layoutLoading.visibility = View.GONE
        refreshLayout.visibility = View.GONE
        if (isLoadDataError) {
            layoutErrorLoadData.visibility = View.VISIBLE
            layoutErrorNetwork.visibility = View.GONE
        } else {
            layoutErrorLoadData.visibility = View.GONE
            layoutErrorNetwork.visibility = View.VISIBLE
        }
    }

    /**
     * Starts intent, possibly after an interstitial. When AdThrottle says an ad is due and one is
     * loaded, the activity starts only from the ad callbacks (dismissed or failed to show) and the
     * method returns early. When none is loaded, a new load begins and the activity starts at
     * once, as it also does when no ad is due.
     */
    internal fun showInterstitialAd(intent: Intent) {
        if (shareUtils == null) {
            shareUtils = AdThrottle(requireContext())
        }
        if (shareUtils!!.shouldShowAd()) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.run {
                    setFullScreenContentCallback(object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            startActivity(intent)
                        }

                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            // An ad that cannot show (e.g. expired) is dropped and the screen opens.
                            mInterstitialAd = null
                            startActivity(intent)
                        }

                        override fun onAdShowedFullScreenContent() {
                            // Cleared as soon as it shows, so it cannot be shown twice. The next
                            // one is loaded only when a later due ad finds none.
                            mInterstitialAd = null
                        }
                    })
                }
                mInterstitialAd?.show(requireActivity())
                return
            } else {
                loadInterstitialAd()
            }
        }
        startActivity(intent)
    }

    override fun onClick(view: View?) {
        when (view) {
            // Both reload buttons retry the full first-page load with the shimmer.
            btnReloadErrorLoadData, btnReloadErrorNetwork -> loadData(true)
        }
    }

}
