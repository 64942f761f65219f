/*
 * Shows the stored user's profile (avatar, banner and name) with a paged list of that user's
 * actions fetched over the network, or a login prompt when no user id is stored. onCreateView
 * builds the view once and calls loadUser, and onResume calls it again. loadUser rebuilds only
 * when the stored id differs from currentUserId, and then starts loadUserAction for the first
 * page. That page's adapter asks for later pages through its listener, which the scroll listener
 * fires at the bottom and which runs loadMoreUserAction. Opening a post goes through
 * showInterstitialAd, which may show a preloaded interstitial before starting the detail screen.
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
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.internal.ads.wb
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.R
import com.dortetro.socplay.UpdateInfoActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.models.UserAction
import com.dortetro.socplay.ui.adapters.UserActionBaseAdapter
import de.hdodenhof.circleimageview.CircleImageView
import app.network.RetrofitClient
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Random
import ads.AdThrottle
import app.network.UserActionApi
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import listeners.OnUserActionListener
import androidx.activity.result.contract.ActivityResultContracts

class UserFragment : Fragment(), View.OnClickListener {
    /**
     * Inflated only once per fragment instance: later onCreateView calls return it as it is, so
     * the lateinit views and listeners are assigned only on that first pass.
     */
    private var rootView: View? = null
    private lateinit var layoutScrollView: NestedScrollView
    private lateinit var layoutUserInfo: ConstraintLayout
    /**
     * Set while a next-page request is in flight so loadMoreUserAction ignores further calls; both
     * callbacks clear it.
     */
    private var isLoadingData: Boolean = false
    /**
     * Null until the first page's response arrives; each successful loadUserAction replaces it
     * with a new adapter.
     */
    private var adapterUserAction: UserActionBaseAdapter? = null

    private lateinit var imgBanner: ImageView
    private lateinit var imgAvatar: CircleImageView
    private lateinit var imgChangeAvatar: CircleImageView
    private lateinit var imgChangeBanner: CircleImageView
    private lateinit var imgLogout: CircleImageView
    private lateinit var tvUserName: TextView
    private lateinit var btnUpdateInfo: Button

    private lateinit var rvUserAction: RecyclerView
    private var linearLayoutManager: LinearLayoutManager? = null
    private lateinit var layoutLogin: ConstraintLayout
    private lateinit var btnLogin: Button
    /**
     * Id of the profile now shown. Setting it to -1 makes the next loadUser redraw the profile and
     * refetch its actions.
     */
    var currentUserId: Int = -1
    /**
     * Created in onCreateView before loadUser runs; the pickers, loadUser and paging dereference
     * it with !!, so they rely on onCreateView having run first.
     */
    private var shareUtils: AdThrottle? = null
    /**
     * Holds a loaded ad until it is shown or fails to show; null means no ad is ready.
     */
    private var mInterstitialAd: InterstitialAd? = null
    // The picked image's address is stored and the profile reloaded at once to show it.
    private val pickAvatar = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { User.setAvatar(uri.toString(), shareUtils!!); currentUserId = -1; loadUser() }
    }
    /**
     * Same as pickAvatar, but stores the picked image as the banner.
     */
    private val pickBanner = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) { User.setBanner(uri.toString(), shareUtils!!); currentUserId = -1; loadUser() }
    }

    /**
     * Loads asynchronously and only stores the result; a failed load leaves the field null, and
     * showInterstitialAd then starts a new load.
     */
    private fun loadInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        val random = Random()
        val min = 0
        val max = 0
        // With min and max both 0 the bound is (0 - 0) + 0 + 1 = 1, so nextInt returns 0 every
        // time.
        val index = random.nextInt((max - min) + min + 1)
        InterstitialAd.load(requireContext(), wb.h[index], adRequest, object :
            InterstitialAdLoadCallback() {
            override fun onAdFailedToLoad(adError: LoadAdError) {
                mInterstitialAd = null
            }

            override fun onAdLoaded(interstitialAd: InterstitialAd) {
                mInterstitialAd = interstitialAd
            }
        })
    }

    /**
     * currentLength is the offset sent to the API. Through the adapter's listener it is the
     * adapter index times 15, so index 2 asks from offset 30.
     */
    private fun loadMoreUserAction(currentIndex: Int, currentLength: Int) {
        if (isLoadingData) return
        isLoadingData = true
        if (adapterUserAction != null) {
            // A null item shows the loading row until the next page arrives
            adapterUserAction!!.add(null)
            adapterUserAction!!.notifyDataSetChanged()
        }
        val service = RetrofitClient.getClient().create(UserActionApi::class.java)
        UserActionApi.Helper.getUserActions(service, User.getUserId(shareUtils!!), currentLength)
            .enqueue(object : Callback<List<UserAction>> {
                override fun onResponse(call: Call<List<UserAction>>, response: Response<List<UserAction>>) {
                    isLoadingData = false
                    val items = response.body()
                    if (items != null && items.isNotEmpty()) {
                        if (adapterUserAction != null) {
                            var index: Int = currentIndex
                            // Drops the last row, expected to be the null placeholder added before
                            // the request.
                            adapterUserAction!!.remove(adapterUserAction!!.items[adapterUserAction!!.itemCount - 1])
                            adapterUserAction!!.notifyDataSetChanged()
                            // A page holds 15 items; a shorter page is the last one
                            if (items.size < 15) adapterUserAction!!.finished = true
                            var isAdded = false
                            val max = items.size
                            for (i in 0 until max) {
                                val userAction = items[i]
                                // Rows already in the adapter are skipped, so an overlapping page
                                // adds no duplicates.
                                if (!UserAction.checkExists(adapterUserAction!!.items, userAction)) {
                                    adapterUserAction!!.add(userAction)
                                    adapterUserAction!!.notifyDataSetChanged()
                                    isAdded = true
                                }
                            }
                            // The page counter advances only when something new was added. A page
                            // made only of duplicates marks the list finished so paging stops.
                            // Example: index 1 with new rows becomes 2.
                            if (isAdded) {
                                adapterUserAction!!.index = ++index
                            } else adapterUserAction!!.finished = true

                            // Cleared only on this path; the scroll listener will not request
                            // another page while it is true.
                            adapterUserAction!!.loading = false
                        }
                    } else {
                        // A null or empty body, as from an error response, ends paging and removes
                        // the placeholder row.
                        adapterUserAction?.let {
                            it.finished = true
                            it.remove(it.items.get(it.itemCount - 1))
                        }
                    }
                }

                override fun onFailure(call: Call<List<UserAction>>, t: Throwable) {
                    Log.d("XXX", "error: ${t.message}")
                    isLoadingData = false
                    adapterUserAction?.let {
                        it.finished = true
                        // Removal is limited to a null row, so a real item at the end is kept when
                        // no placeholder was added.
                        val lastRow = it.items.get(it.itemCount - 1)
                        if (lastRow == null) it.remove(lastRow) // the loading row
                        it.notifyItemRemoved(it.itemCount)
                        it.notifyDataSetChanged()
                    }
                }
            })
    }

    /**
     * Fetches the first page at offset 0 and installs a new adapter, dropping any earlier list. A
     * null body keeps the old adapter while currentUserId stays set.
     */
    private fun loadUserAction(userId: Int) {
        val connectivityManager =
            requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetworkInfo = connectivityManager.activeNetworkInfo
        // Without a connection nothing is requested and adapterUserAction stays null, so scroll
        // paging does nothing; the next onResume tries again.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting) {
            currentUserId = -1
            return
        }
        val service = RetrofitClient.getClient().create(UserActionApi::class.java)
        UserActionApi.Helper.getUserActions(service, userId, 0).enqueue(object : Callback<List<UserAction>> {
            override fun onResponse(call: Call<List<UserAction>>, response: Response<List<UserAction>>) {
                val items = response.body()
                if (items != null) {
                    adapterUserAction = UserActionBaseAdapter(rvUserAction.context, items, rvUserAction).apply {
                        onUserActionListener = (object : OnUserActionListener {
                            override fun onDetailPost(post: Post) {
                                // The post's isVideo flag picks the detail screen; both receive
                                // the post as a bundle under "arg_post".
                                val intent = if (post.isVideo) {
                                    Intent(requireContext(), DetailPostVideoActivity::class.java)
                                } else {
                                    Intent(requireContext(), DetailPostActivity::class.java)
                                }
                                intent.putExtra("arg_post", post.toBundle())
                                showInterstitialAd(intent)
                            }

                            override fun onLoadMoreUserAction(currentIndex: Int, currentLength: Int) {
                                // The passed arguments are ignored: the adapter's own index gives
                                // both the page counter and the offset (index * 15).
                                this@UserFragment.loadMoreUserAction(this@apply.index, this@apply.index * 15)
                            }
                        })
                    }
                    rvUserAction.adapter = adapterUserAction
                }
            }

            override fun onFailure(call: Call<List<UserAction>>, t: Throwable) {
                // Nothing was loaded, so the next onResume tries again.
                currentUserId = -1
            }
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (rootView == null) {
            // Must exist before loadUser below, which reads the user through it.
            if (shareUtils == null) shareUtils = AdThrottle(requireContext())

            rootView = inflater.inflate(R.layout.fragment_user, container, false)
            layoutUserInfo = rootView!!.findViewById(R.id.layout_user_info)
            layoutScrollView = rootView!!.findViewById(R.id.layout_scrollview)
            imgBanner = rootView!!.findViewById(R.id.img_banner)
            imgAvatar = rootView!!.findViewById(R.id.img_avatar)
            imgChangeAvatar = rootView!!.findViewById(R.id.img_change_avatar)
            imgChangeAvatar.setOnClickListener(this)
            imgChangeBanner = rootView!!.findViewById(R.id.img_change_banner)
            imgChangeBanner.setOnClickListener(this)
            imgLogout = rootView!!.findViewById(R.id.img_logout)
            imgLogout.setOnClickListener(this)
            tvUserName = rootView!!.findViewById(R.id.tv_username)
            btnUpdateInfo = rootView!!.findViewById(R.id.btn_update_info)
            btnUpdateInfo.setOnClickListener(this)

            rvUserAction = rootView!!.findViewById(R.id.rv_user_action)
            linearLayoutManager = LinearLayoutManager(requireContext())
            rvUserAction.layoutManager = linearLayoutManager
            // Load the next page once the scroll view reaches its bottom
            layoutScrollView.viewTreeObserver.addOnScrollChangedListener {
                // diff is the last child's bottom minus the visible bottom edge. For example, a
                // child bottom of 2000, a height of 800 and scrollY 1200 give 0, which is the
                // exact bottom.
                val view = layoutScrollView.getChildAt(layoutScrollView.childCount - 1)
                val diff = (view.bottom - (layoutScrollView.height + layoutScrollView.scrollY))
                if (diff == 0) {
                    adapterUserAction?.let {
                        // A new page is requested only when none is loading and the list is not
                        // finished.
                        if (!it.loading && !it.finished) {
                            it.onUserActionListener?.onLoadMoreUserAction(it.index, it.index * 15)
                        }
                        // Set even when no request was made, so repeated scroll events at the
                        // bottom do not fire again until a successful page clears it.
                        it.loading = true
                    }
                }
            }

            layoutLogin = rootView!!.findViewById(R.id.layout_login)
            btnLogin = rootView!!.findViewById(R.id.btn_login)
            btnLogin.setOnClickListener(this)
            loadUser()
            loadInterstitialAd()
        }
        return rootView
    }

    /**
     * An id of -1 from the stored user means nobody is logged in, and only the login layout is
     * shown. onCreateView and then onResume both call this, and the second call does nothing
     * because currentUserId already matches.
     */
    private fun loadUser() {
        val user = User(shareUtils!!)
        if (user.id == -1) {
            layoutLogin.visibility = View.VISIBLE
            layoutUserInfo.visibility = View.GONE
        } else {
            // Comparing with currentUserId keeps onResume from reloading the same profile each
            // time. The id is stored before the load starts, which clears it when it cannot.
            if (currentUserId != user.id) {
                layoutLogin.visibility = View.GONE
                layoutUserInfo.visibility = View.VISIBLE
                // An empty avatar or banner falls back to the bundled drawables; otherwise Glide
                // loads the stored address with a placeholder.
                if (user.avatar.isNullOrEmpty()) {
                    imgAvatar.setImageResource(R.drawable.avatar)
                } else {
                    Glide.with(imgAvatar)
                        .load(user.avatar)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(imgAvatar)
                }
                if (user.banner.isNullOrEmpty()) {
                    imgBanner.setImageResource(R.drawable.banner)
                } else {
                    Glide.with(imgBanner)
                        .load(user.banner)
                        .placeholder(R.drawable.ic_placeholder)
                        .into(imgBanner)
                }
                // Uses the full name when set, otherwise "@" followed by the username.
                tvUserName.text = if (user.fullname.isNullOrEmpty()) {
                    "@${user.username}"
                } else "${user.fullname}"
                currentUserId = user.id
                loadUserAction(user.id)
            }
        }
    }

    /**
     * The throttle decides whether an ad is due. If one is due and loaded, the activity starts
     * only after the ad is dismissed or fails. If one is due but none is loaded, a new load starts
     * and the screen opens at once.
     */
    private fun showInterstitialAd(intent: Intent) {
        if (shareUtils == null) shareUtils = AdThrottle(requireContext())
        if (shareUtils!!.shouldShowAd()) {
            if (mInterstitialAd != null) {
                // Set before show() so the dismiss and failure callbacks can open the pending
                // screen.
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
                // The ad is shown over the host activity; its callbacks, not this call, lead to
                // startActivity.
                mInterstitialAd?.show(requireActivity())
            } else {
                loadInterstitialAd()
                startActivity(intent)
            }
        } else startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun newInstance() = UserFragment().apply {
            arguments = Bundle().apply {
            }
        }
    }

    override fun onClick(v: View?) {
        // Views are matched against the stored fields by identity, so only the five wired in
        // onCreateView are handled.
        when (v) {
            btnLogin -> {
                val intent = Intent(requireContext(), LoginActivity::class.java)
                startActivity(intent)
            }
            btnUpdateInfo -> {
                val intent = Intent(requireContext(), UpdateInfoActivity::class.java)
                startActivity(intent)
            }
            imgChangeAvatar -> {
                pickAvatar.launch("image/*")
            }
            imgChangeBanner -> {
                pickBanner.launch("image/*")
            }
            imgLogout -> {
                // Clearing the stored user and resetting currentUserId makes loadUser switch to
                // the login layout.
                User.removeUser(shareUtils!!)
                currentUserId = -1
                loadUser()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {

        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after returning from other screens, such as login; the profile is redrawn only when
        // the stored id differs from currentUserId.
        loadUser()
    }
}
