/*
 * Robolectric tests that drive MainActivity's bottom tabs against the Backend test server,
 * checking tab switching and reloads, the home lists, paging on scroll, replies that arrive after
 * a tab is left, failed loads, interstitial fallbacks, the app-open ad and the terms page. The
 * helpers build the activity, tap tab item views and settle Backend so that every request has
 * replied before a test asserts anything. Paging is started by scrolling a tab to its end and
 * sending the scroll-changed event that a drawn frame would send. loadMoreRow watches an adapter
 * so a test can later check that its null load-more row appeared while a page was loading.
 */
package com.dortetro.socplay

import ads.AdThrottle
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import androidx.startup.InitializationProvider
import app.network.PostActionApi
import app.network.RetrofitClient
import com.dortetro.socplay.models.Channel
import com.dortetro.socplay.ui.adapters.ChannelBaseAdapter
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.adapters.UserActionBaseAdapter
import com.dortetro.socplay.ui.fragments.ChannelsFragment
import com.dortetro.socplay.ui.fragments.HomeFragment
import com.dortetro.socplay.ui.fragments.PostFragment
import com.dortetro.socplay.ui.fragments.UserFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainJobsTest {
    /**
     * Read on each use, because Robolectric builds a new Application for every test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /** MainActivity as the splash starts it, once home has loaded (the app cannot take a reply to a removed tab). */
    private fun main() = Backend.server.let {
        // setup() takes the activity through create, start, resume and visible; settle then waits
        // for home's first replies, so callers see a filled tab.
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup()
            .also { settle() }
    }

    /**
     * Runs every task already due on the main looper without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun settle() = Backend.settle()

    /**
     * Asserted non-null so that a test fails here if the container shows no fragment.
     */
    private fun shown(main: MainActivity) = main.supportFragmentManager.findFragmentById(R.id.nav_container)!!

    /** Taps a bottom tab's own item view and lets the tab load. */
    private fun tap(main: MainActivity, id: Int): Fragment {
        // Clicks the item's own view, so the tap goes through the navigation view's click handling
        // just as a finger would.
        main.navView.findViewById<View>(id).performClick()
        settle()
        return shown(main)
    }

    /**
     * view!! fails at once if the fragment has no view yet.
     */
    private fun rv(f: Fragment, id: Int) = f.view!!.findViewById<RecyclerView>(id)

    /** Signs a new user in, who has liked the posts [liked]. */
    private fun signIn(liked: IntRange) = Backend.server.let {
        // Likes are sent with execute(), which is synchronous, so they are stored before any
        // screen asks for them. For example, 1..20 gives 20 liked posts, which is more than one
        // page of 15 on the user tab.
        val user = Backend.signIn(app)
        val api = RetrofitClient.getClient().create(PostActionApi::class.java)
        for (post in liked) PostActionApi.Helper.likePost(api, user.id, post).execute()
    }

    /** Scrolls a tab's scroll view to its end, and tells the tree's listeners as the next drawn frame would. */
    private fun scrollToEnd(f: Fragment) {
        // Idles first so that pending layout and adapter work are done and the child's height is
        // final.
        idle()
        val scroll = f.view!!.findViewById<NestedScrollView>(R.id.layout_scrollview)
        // NestedScrollView clamps the target to its largest offset, so scrolling by the child's
        // full height lands at the bottom.
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        // This method is not in the public SDK, so it is called by reflection.
        ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
    }

    /** Whether the adapter ever shows the load-more (null) row at its end. */
    private fun loadMoreRow(adapter: RecyclerView.Adapter<*>, items: () -> List<Any?>) = BooleanArray(1).also { seen ->
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // Only full-data-set changes are watched. The flag stays set once it is seen, so a
                // load-more row that is later removed still counts.
                if (items().isNotEmpty() && items().last() == null) seen[0] = true
            }
        })
    }

    @After
    fun finishRequests() = settle() // a reply left in flight would reach the next test's main looper

    @Test
    fun appOpenAdShowsWhenTheAppComesBackToTheForeground() {
        // What the platform does before Application.onCreate and Robolectric does not: create the
        // merged manifest's androidx.startup provider, whose ProcessLifecycleInitializer starts
        // ProcessLifecycleOwner.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        // The manager belongs to the Application and so outlives each activity.
        val manager = (app as SocPlayApplication).appOpenAdManager
        val main = main()
        // The first start has no ad ready yet: nothing is shown and one is loaded.
        assertFalse(manager.isShowingAd)
        // Two rounds check that the ad loaded after the first dismissal is also shown.
        repeat(2) {
            main.pause().stop()
            // ProcessLifecycleOwner reports the app as stopped only after a short delay, so the
            // clock is moved one second past it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(Lifecycle.State.CREATED, ProcessLifecycleOwner.get().lifecycle.currentState)
            // Restarting brings the process back to STARTED, and that is when the manager shows
            // its ready ad.
            main.restart()
            assertTrue(manager.isShowingAd)
            main.resume()
            idle() // the ad reports shown, then dismissed; the manager loads the next one
            assertFalse(manager.isShowingAd)
        }
    }

    @Test
    fun bottomTabsShowTheirFragmentsAndRetappingReloads() {
        val main = main().get()
        // Insertion order matters: every tab is visited once and the loop ends on home, which the
        // reload check below needs.
        val tabs = linkedMapOf(
            R.id.nav_channel to ChannelsFragment::class.java, R.id.nav_post to PostFragment::class.java,
            R.id.nav_user to UserFragment::class.java, R.id.nav_home to HomeFragment::class.java,
        )
        for ((id, type) in tabs) {
            assertTrue(type.isInstance(tap(main, id)))
            // The toolbar title must follow the tapped menu item's title.
            assertEquals(main.navView.menu.findItem(id).title, main.tvTitle.text)
        }
        val channels = rv(shown(main), R.id.rv_channels)
        Backend.await { channels.adapter != null }
        val before = channels.adapter
        // Tapping home while home is already shown reloads it, which shows up as a new adapter
        // replacing the one captured above.
        tap(main, R.id.nav_home)
        Backend.await { channels.adapter !== before }
    }

    @Test
    fun homeLoadsChannelsUnderCategoryHeadersIdolsAndPosts() {
        val home = shown(main().get())
        val channels = rv(home, R.id.rv_channels)
        Backend.await { channels.adapter != null }
        // The !! asserts that home's channel list has no null load-more row.
        val rows = (channels.adapter as ChannelBaseAdapter).items.map { it!! }
        // The server sends the first three channels of each category; a header opens each category.
        val headers = rows.filter { it.type == Channel.TYPE_HEADER }
        assertEquals(listOf("Thể thao", "Tin tức", "Giải trí", "Phim truyện"), headers.map { it.channelCategory!!.name })
        // Four categories of one header and three channels each gives 16 rows: H C C C, four
        // times.
        assertEquals(List(4) { listOf(Channel.TYPE_HEADER) + List(3) { Channel.TYPE_CHANNEL } }.flatten(), rows.map { it.type })
        // i - i % 4 is the index of the header that opens a row's block; for example, row 6 maps
        // to row 4.
        rows.forEachIndexed { i, row -> assertEquals(rows[i - i % 4].channelCategory!!.id, row.channelCategory!!.id) }
        idle()
        // Position 4 is the second header. The idle before it lays the list out so that its view
        // holder exists.
        val header = channels.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<TextView>(R.id.tv_title_header)
        assertEquals("Tin tức", header.text)
        assertEquals(10, rv(home, R.id.rv_idols).adapter!!.itemCount)
        assertEquals(10, rv(home, R.id.rv_posts).adapter!!.itemCount)
    }

    @Test
    fun channelsTabLoadsIdolsAndPagesChannelsByFifteenOnScroll() {
        val f = tap(main().get(), R.id.nav_channel)
        val idols = rv(f, R.id.rv_idols)
        val channels = rv(f, R.id.rv_channels)
        Backend.await { idols.adapter != null && channels.adapter != null }
        // The channels tab shows 20 idols, where home shows 10.
        assertEquals(20, idols.adapter!!.itemCount)
        val adapter = channels.adapter as ChannelBaseAdapter
        // Counts only channel rows, leaving out headers and the null load-more row.
        val count = { adapter.items.count { it?.type == Channel.TYPE_CHANNEL } }
        assertEquals(15, count())
        // Registered before the scroll, so it sees the null row that is added while the next page
        // loads.
        val loadMore = loadMoreRow(adapter) { adapter.items }
        idle()
        val scroll = f.view!!.findViewById<NestedScrollView>(R.id.layout_scrollview)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        // The window reports scroll changes to the tree's listeners when it draws, which it does not
        // do here (no valid surface): dispatch as its draw would.
        ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        // One page adds 15 channels, taking the count from 15 to 30.
        Backend.await { count() == 30 }
        assertTrue(loadMore[0])
        assertEquals(2, adapter.index)
        // One header per category: none again for the category that runs on across the pages.
        val headers = adapter.items.filter { it!!.type == Channel.TYPE_HEADER }
        // Category ids 1 to 4 each appear once, even though the 30 channels are spread over two
        // pages.
        assertEquals(listOf(1, 2, 3, 4), headers.map { it!!.channelCategory!!.id })
    }

    @Test
    fun postsTabPagesPostsOnScroll() {
        val f = tap(main().get(), R.id.nav_post)
        val posts = rv(f, R.id.rv_posts)
        Backend.await { posts.adapter != null }
        val adapter = posts.adapter as PostBaseAdapter
        assertEquals(15, adapter.itemCount)
        val loadMore = loadMoreRow(adapter) { adapter.items }
        // Row 14 is the last of the first 15. The RecyclerView tells its own scroll listeners
        // directly, so no dispatch by reflection is needed here.
        posts.scrollToPosition(14)
        // Waiting on loading as well as the count ensures the page has fully finished, not just
        // had its rows inserted.
        Backend.await { adapter.itemCount == 30 && !adapter.loading }
        assertTrue(loadMore[0])
        assertEquals(2, adapter.index)
        // Thirty distinct ids show that the second page does not repeat the first.
        assertEquals(30, adapter.items.map { it!!.id }.toSet().size)
    }

    @Test
    fun aRecreatedMainScreenOpensOnHomeAndItsTabsStillSwitch() {
        val screen = main()
        tap(screen.get(), R.id.nav_post)
        // The post tab was selected before recreate(), yet the rebuilt screen must open on home.
        val main = screen.recreate().get()
        settle()
        assertTrue(shown(main) is HomeFragment)
        assertEquals(R.id.nav_home, main.navView.selectedItemId)
        assertEquals(app.getString(R.string.title_home), main.tvTitle.text)
        // The rebuilt screen's navigation must still switch fragments.
        assertTrue(tap(main, R.id.nav_post) is PostFragment)
    }

    @Test
    fun repliesThatReachATabLeftMeanwhileStillFillIt() {
        signIn(1..1)
        val server = Backend.server
        server.hold()
        // Each release is in a finally block, so a failing step cannot leave the server holding
        // replies when settle runs.
        val main = try {
            // Home, user, channels: each is left while its first request is held back.
            Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
                for (id in listOf(R.id.nav_user, R.id.nav_channel, R.id.nav_post)) {
                    main.navView.selectedItemId = id
                    idle()
                }
            }
        } finally {
            server.release()
        }
        // Settling after the release delivers the held replies to tabs that are no longer shown.
        settle()
        // Captured so the reload below can be told apart by its new adapter.
        val posts = rv(shown(main), R.id.rv_posts).adapter
        server.hold()
        try {
            main.navView.findViewById<View>(R.id.nav_post).performClick() // a reload, whose reply comes once the tab is left
            main.navView.selectedItemId = R.id.nav_home
            idle()
        } finally {
            server.release()
        }
        settle()
        // Home shows 10 posts.
        assertEquals(10, rv(shown(main), R.id.rv_posts).adapter!!.itemCount)
        // signIn(1..1) liked one post, so the user tab shows one action.
        assertEquals(1, rv(tap(main, R.id.nav_user), R.id.rv_user_action).adapter!!.itemCount)
        assertEquals(20, rv(tap(main, R.id.nav_channel), R.id.rv_idols).adapter!!.itemCount)
        // The reload started at the post-tab click produced a new adapter even though its reply
        // came in while home was shown.
        assertNotSame(posts, rv(tap(main, R.id.nav_post), R.id.rv_posts).adapter)
    }

    @Test
    fun aFailedNextPageDropsTheLoadMoreRowOnEachPagedTab() {
        // Twenty likes is more than the first page of 15, so the user tab has a next page to fail
        // on.
        signIn(1..20)
        val main = main().get()
        val channelsTab = tap(main, R.id.nav_channel)
        val channels = rv(channelsTab, R.id.rv_channels).adapter as ChannelBaseAdapter
        // The next page is requested while Backend is offline, and the test waits for the adapter
        // to report finished.
        Backend.offline { scrollToEnd(channelsTab); Backend.await { channels.finished } }
        // The first page is kept, and the load-more row is gone.
        assertEquals(15, channels.items.count { it?.type == Channel.TYPE_CHANNEL })
        assertFalse(null in channels.items)

        val posts = rv(tap(main, R.id.nav_post), R.id.rv_posts)
        val postAdapter = posts.adapter as PostBaseAdapter
        Backend.offline { posts.scrollToPosition(14); Backend.await { postAdapter.finished } }
        assertEquals(15, postAdapter.items.size)
        assertFalse(null in postAdapter.items)

        val userTab = tap(main, R.id.nav_user)
        val actions = rv(userTab, R.id.rv_user_action).adapter as UserActionBaseAdapter
        Backend.offline { scrollToEnd(userTab); Backend.await { actions.finished } }
        assertEquals(15, actions.items.size)
        assertFalse(null in actions.items)
    }

    @Test
    fun failedFirstLoadsShowTheErrorPanelOrAreAskedAgainOnResume() {
        signIn(1..1)
        val screen = main()
        // offline returns its block's value, here the channels tab whose first load failed.
        val channels = Backend.offline { tap(screen.get(), R.id.nav_channel) }
        val panel = channels.view!!
        assertEquals(View.VISIBLE, panel.findViewById<View>(R.id.layout_error).visibility)
        assertEquals(View.GONE, panel.findViewById<View>(R.id.layout_loading).visibility)
        // The reload button is pressed once the network is back, and the tab fills.
        panel.findViewById<View>(R.id.btn_reload_error_load_data).performClick()
        settle()
        assertEquals(20, rv(channels, R.id.rv_idols).adapter!!.itemCount)

        // The user's history: its first page fails, then (on another main screen) no network is up.
        val user = Backend.offline { tap(screen.get(), R.id.nav_user) }
        // A failed first page leaves the list with no adapter.
        assertNull(rv(user, R.id.rv_user_action).adapter)
        // Pausing and resuming asks for the first page again, and this time it arrives.
        screen.pause().resume()
        settle()
        assertEquals(1, rv(user, R.id.rv_user_action).adapter!!.itemCount)

        // The current network info is kept so it can be put back; setting null leaves no active
        // network.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val info = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        // A second main screen is built while no network is up, so its user tab loads nothing
        // until the resume after the network is restored.
        val again = main()
        val user2 = tap(again.get(), R.id.nav_user)
        assertNull(rv(user2, R.id.rv_user_action).adapter)
        network.setActiveNetworkInfo(info)
        again.pause().resume()
        settle()
        assertEquals(1, rv(user2, R.id.rv_user_action).adapter!!.itemCount)
    }

    @Test
    fun anInterstitialThatFailsToShowStillOpensTheTappedScreen() {
        signIn(1..1)
        val main = main().get()
        fun opens(screen: Class<*>, row: View) {
            // Each check starts with the throttle's stored time reset and the clock moved on, so
            // that the tap meets an out-of-date ad.
            AdThrottle(app).editor.putLong("TAG_LAST_SHOW_AD", 0).commit()
            ShadowSystemClock.advanceBy(Duration.ofHours(2)) // the loaded ad expires
            row.performClick()
            idle()
            // nextStartedActivity takes the intent off the queue, so each check sees only the
            // screen its own tap started.
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        fun row(f: Fragment, list: Int, at: Int, view: Int): View {
            idle()
            // Idles so the list is laid out and the holder at that position exists.
            return rv(f, list).findViewHolderForAdapterPosition(at)!!.itemView.findViewById(view)
        }
        val channel = DetailChannelActivity::class.java
        // Position 1 is used because position 0 in both channel lists is a category header.
        opens(channel, row(shown(main), R.id.rv_channels, 1, R.id.cv_item_channel))
        opens(channel, row(tap(main, R.id.nav_channel), R.id.rv_channels, 1, R.id.cv_item_channel))
        val postsTab = tap(main, R.id.nav_post)
        // The first post decides whether the video screen or the plain post screen is expected.
        val video = (rv(postsTab, R.id.rv_posts).adapter as PostBaseAdapter).items[0]!!.isVideo
        opens(if (video) DetailPostVideoActivity::class.java else DetailPostActivity::class.java,
            row(postsTab, R.id.rv_posts, 0, R.id.tv_content_post))
        opens(DetailPostActivity::class.java, row(tap(main, R.id.nav_user), R.id.rv_user_action, 0, R.id.cv_item_user_action))
    }

    @Test
    fun termsPageOpenedFromLoginLoadsThePolicyFromAssets() {
        // Backend.server is read before the login screen is built.
        Backend.server
        val login = Robolectric.buildActivity(LoginActivity::class.java, Intent(app, LoginActivity::class.java)).setup().get()
        login.findViewById<View>(R.id.tv_terms_and_conditions).performClick()
        // The terms screen is built from the exact intent that the login screen started.
        val terms = Robolectric.buildActivity(TermsAndConditionsActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        val url = shadowOf(terms.findViewById<WebView>(R.id.wv_terms_and_conditions)).lastLoadedUrl
        assertEquals("file:///android_asset/policy.html", url)
        // The asset is read straight from the packaged files, and its closing tag shows the whole
        // page is there.
        assertTrue(terms.assets.open("policy.html").bufferedReader().readText().contains("</html>"))
    }
}
