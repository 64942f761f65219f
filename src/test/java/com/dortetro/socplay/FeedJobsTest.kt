/*
 * Robolectric end-to-end tests of the idol and post screens and the Posts tab, run against the
 * server from Backend. They cover paging, likes, comments, the report and block menus, and when an
 * interstitial shows before the next screen. Every test signs in or touches Backend.server first.
 * It opens screens through helpers that wait for the first server reply, and waits for server
 * state with Backend.await. finishRequests then lets the last calls end before the next test.
 */
package com.dortetro.socplay

import ads.AdThrottle
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.network.CommentPostApi
import app.network.IdolApi
import app.network.PostApi
import app.network.RetrofitClient
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Method
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter.CommentPostViewHolder
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.adapters.PostBaseAdapter.PostViewHolder
import com.dortetro.socplay.ui.dialogs.DialogReportIdol
import com.dortetro.socplay.ui.dialogs.DialogReportPost
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** Idol and post screens, their more-menus and report dialogs, and the interstitial before a detail screen. */
@RunWith(RobolectricTestRunner::class)
class FeedJobsTest {
    @After
    fun finishRequests() = Backend.settle() // no reply may reach the next test

    /**
     * Looked up on each use, so it is the running test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Each call creates a new service interface on the shared Retrofit client.
     */
    private fun <T> api(c: Class<T>): T = RetrofitClient.getClient().create(c)
    /**
     * Advances the main looper by 500 ms, running work posted with a delay as well as work that is
     * ready.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

    /**
     * Touches the server first so the client is built with its URL, then returns the new user's
     * id.
     */
    private fun signIn(): Int = Backend.server.let { Backend.signIn(app).id }

    /**
     * Fetches the whole idol list as user -1 and picks the idol with this id; first throws if none
     * matches.
     */
    private fun idol(id: Int): Idol = api(IdolApi::class.java)
        .getIdols(Method.GET_LIST_IDOL.toString(), -1, 0, 0).execute().body()!!.first { it.id == id }

    /**
     * The idol's posts as seen by user, so isLike reflects that user's likes.
     */
    private fun posts(user: Int, idolId: Int): List<Post> =
        PostApi.Helper.getIdolPosts(api(PostApi::class.java), user, idolId, 0).execute().body()!!

    /**
     * Waits until the first posts have created the adapter, then settles layout and pending work.
     */
    private fun openIdol(id: Int): DetailIdolActivity = Robolectric.buildActivity(DetailIdolActivity::class.java,
        Intent(app, DetailIdolActivity::class.java).putExtra("arg_dol", idol(id).toBundle())).setup().get()
        .also { a -> Backend.await { a.postAdapter != null }; settle() }

    /**
     * Ready once the comment list has its adapter.
     */
    private fun openPost(post: Post): DetailPostActivity = Robolectric.buildActivity(DetailPostActivity::class.java,
        Intent(app, DetailPostActivity::class.java).putExtra("arg_post", post.toBundle())).setup().get()
        .also { a -> Backend.await { a.rvComment.adapter != null }; settle() }

    private fun openVideoPost(post: Post): DetailPostVideoActivity = Robolectric.buildActivity(DetailPostVideoActivity::class.java,
        Intent(app, DetailPostVideoActivity::class.java).putExtra("arg_post", post.toBundle())).setup().get()
        .also { a -> Backend.await { a.rvComment.adapter != null }; settle() }

    /** Scrolls to the end, and tells the tree's scroll listeners as the next drawn frame would. */
    private fun scrollToEnd(scroll: NestedScrollView) {
        // Far past the content, so the view stops at its bottom.
        scroll.scrollTo(0, 100_000)
        // Called through reflection because dispatchOnScrollChanged is not public.
        ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
    }

    /** Lets the throttle allow an ad again, and ages every ad loaded so far past its expiry. */
    private fun expireAds() {
        // A last-shown time of 0 is long past, so the next ask is allowed.
        AdThrottle(app).editor.putLong("TAG_LAST_SHOW_AD", 0).commit()
        // Two hours on the shadow clock. The tests expect ads loaded before that to fail to show.
        ShadowSystemClock.advanceBy(Duration.ofHours(2))
    }

    /**
     * Class name of the next activity that a started; throws if there is none.
     */
    private fun started(a: AppCompatActivity) = shadowOf(a).nextStartedActivity.component!!.className

    /** MainActivity on its Posts tab, once the tab's list has arrived. */
    private fun postsTab(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { main ->
        main.findViewById<BottomNavigationView>(R.id.nav_view).selectedItemId = R.id.nav_post
        // Lets the tab switch and its fragment run before the wait below.
        settle()
        Backend.await { main.postFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_posts).adapter != null }
        settle()
    }

    /** Taps a row of the bottom sheet the activity shows last. */
    private fun sheetTap(a: AppCompatActivity, id: Int) {
        // The newest DialogFragment is the sheet just opened, and the row is found in that sheet's
        // dialog.
        a.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last().dialog!!
            .findViewById<View>(id).performClick()
        settle()
    }

    /** Picks a reason in the report dialog just shown and sends it; returns that reason. */
    private fun sendReport(reason: Int, label: Int): String {
        // The report dialog is a Dialog, so ShadowDialog tracks it as the latest one shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(reason).performClick()
        dialog.findViewById<View>(R.id.btn_send).performClick()
        // The label text is what the server must record as the report's content.
        return app.getString(label)
    }

    /**
     * Waits for this user's report; single then also checks that there is exactly one.
     */
    private fun awaitReport(user: Int) =
        Backend.await { Backend.server.reports().any { it.userId == user } }.let { Backend.server.reports().single { it.userId == user } }

    @Test
    fun idolDetailListsAndPagesPostsReportsAndBlocksTheIdol() {
        val user = signIn()
        val detail = openIdol(3)
        val adapter = detail.postAdapter!!
        // Idol 3 starts with two posts, and both belong to it.
        assertEquals(listOf(3, 3), adapter.items.map { it!!.idolId })
        assertEquals(idol(3).name, detail.tvNameIdol.text.toString())

        // At the end of the scroll view the next page is asked for under a load-more row; an empty page ends paging.
        // (the frame that follows a scroll tells the view tree observer; Robolectric draws no frames)
        scrollToEnd(detail.layoutScrollView)
        // The two posts plus the load-more row.
        assertEquals(3, adapter.itemCount)
        Backend.await { adapter.finished }
        // The empty page took the load-more row away again.
        assertEquals(2, adapter.itemCount)

        // The more button opens the idol's bottom sheet.
        detail.imgMoreIdol.performClick(); settle()
        sheetTap(detail, R.id.layout_report_idol)
        assertTrue(ShadowDialog.getLatestDialog() is DialogReportIdol)
        val reason = sendReport(R.id.tv_3, R.string.report_reason_3)
        val report = awaitReport(user)
        // The server recorded the method name, the idol id and the reason text.
        assertEquals(listOf("REPORT_IDOL", 3, reason), listOf(report.method, report.targetId, report.content))

        detail.imgMoreIdol.performClick(); settle()
        sheetTap(detail, R.id.layout_block_idol)
        // Blocking the idol closes its screen.
        Backend.await { detail.isFinishing }
    }

    @Test
    fun postDetailLikesUnlikesCommentsAndAsksSignedOutUsersToLogIn() {
        Backend.server
        // A post of idol 5, fetched as user -1 before anyone signs in.
        val post = posts(-1, 5).first()
        val detail = openPost(post)
        detail.layoutLike.performClick()
        // Signed out, the like tap opens the login screen instead.
        assertEquals(LoginActivity::class.java.name, shadowOf(detail).nextStartedActivity.component!!.className)

        val user = signIn()
        // The screen that is already open now picks up the stored user, so the like goes through.
        detail.layoutLike.performClick()
        // The label changes at once, before the server answers.
        assertEquals(app.getString(R.string.liked), detail.tvLike.text.toString())
        settle()
        // Settled first, so the row has been laid out.
        assertTrue(detail.layoutLikeCommentInfo.height > 0) // the count row that a first like shows
        // The server's copy, as seen by this user, shows the like.
        Backend.await { posts(user, 5).single { it.id == post.id }.isLike }
        detail.layoutLike.performClick()
        assertEquals(app.getString(R.string.like), detail.tvLike.text.toString())
        // The unlike reaches the server as well.
        Backend.await { !posts(user, 5).single { it.id == post.id }.isLike }

        val text = "c" + System.nanoTime()
        assertFalse(detail.btnSendComment.isEnabled) // nothing typed yet
        detail.edtComment.setText(text)
        detail.btnSendComment.performClick()
        // The new comment appears first in the list.
        Backend.await { detail.adapterComment.items.firstOrNull()?.content == text }
        // Lets the row lay out so that its view holder exists.
        settle()
        (detail.rvComment.findViewHolderForAdapterPosition(0) as CommentPostViewHolder).btnLike.performClick()
        // The comment's like reaches the server's copy of the comment.
        Backend.await {
            CommentPostApi.Helper.getCommentList(api(CommentPostApi::class.java), user, post.id).execute().body()!!
                .single { it.content == text }.isLike
        }

        // Opened again, the comment list from the server shows the comment with its like.
        val again = openPost(post)
        // Where the comment sits in the reopened list.
        val at = again.adapterComment.items.indexOfFirst { it?.content == text }
        val row = again.rvComment.findViewHolderForAdapterPosition(at) as CommentPostViewHolder
        // Content and like count as the server now has them.
        assertEquals(listOf(text, "1"), listOf(row.tvContent.text.toString(), row.tvNumberLike.text.toString()))
        assertEquals(View.VISIBLE, row.btnEdit.visibility) // the signed-in user's own comment
    }

    @Test
    fun postScreensPageTheirCommentsOnScroll() {
        val user = signIn()
        // A post of idol 7, and a video post of idol 16.
        val text = posts(user, 7).first()
        val video = posts(user, 16).first { it.isVideo }
        // Twenty comments, c1 to c20, on each post.
        for (post in listOf(text, video)) for (i in 1..20) {
            CommentPostApi.Helper.addComment(api(CommentPostApi::class.java), user, post.id, "c$i").execute()
        }
        fun check(adapter: () -> CommentPostBaseAdapter, scroll: NestedScrollView) {
            assertEquals(15, adapter().itemCount) // the newest fifteen
            // Scrolling to the end asks for the rest.
            scrollToEnd(scroll)
            Backend.await { adapter().finished }
            // All twenty comments, newest first and none twice.
            assertEquals((20 downTo 1).map { "c$it" }, adapter().items.map { it!!.content })
        }
        val detail = openPost(text)
        check({ detail.adapterComment }, detail.layoutScrollView)
        val player = openVideoPost(video)
        // The video screen scrolls layoutContentPost, the view VideoCommentScrollListener
        // measures.
        check({ player.adapterComment }, player.layoutContentPost)
    }

    @Test
    fun postScreenWithoutAPostFinishesAndOneWithoutItsCommentsStillTakesThem() {
        Backend.server
        val none = Robolectric.buildActivity(DetailPostActivity::class.java, Intent(app, DetailPostActivity::class.java))
        // With no arg_post extra the screen finishes during setup.
        assertTrue(none.setup().get().isFinishing)

        val user = signIn()
        val post = posts(user, 9).first()
        // One comment exists before either screen opens.
        CommentPostApi.Helper.addComment(api(CommentPostApi::class.java), user, post.id, "old").execute()
        // The comment list fails, or is not asked for with no network up.
        val failed = Backend.offline { openPost(post) }
        // Robolectric's connectivity shadow lets the test take the network down.
        val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        val up = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
        network.setActiveNetworkInfo(null)
        // The network comes back right after this screen opens.
        val offline = openPost(post).also { network.setActiveNetworkInfo(up) }
        for ((i, detail) in listOf(failed, offline).withIndex()) {
            // Neither screen shows the existing comment.
            assertEquals(0, detail.adapterComment.itemCount)
            detail.edtComment.setText("new$i")
            detail.btnSendComment.performClick()
            // Sending still works and puts the new comment first.
            Backend.await { detail.adapterComment.items.firstOrNull()?.content == "new$i" }
            detail.adapterComment.onCommentPostListener!!.onLoadMore() // as scrolling to the end does: the first page
            // The first page holds fewer than fifteen comments, so paging ends.
            Backend.await { detail.adapterComment.finished }
            val page = CommentPostApi.Helper.getCommentList(api(CommentPostApi::class.java), user, post.id).execute().body()!!
            // The list matches the server's page exactly, so the sent comment is not doubled by a
            // page that also holds it.
            assertEquals(page.map { it.content }, detail.adapterComment.items.map { it!!.content })
        }
    }

    @Test
    fun anInterstitialThatFailsToShowStillOpensTheNextScreen() {
        Backend.server
        val idolScreen = DetailIdolActivity::class.java.name
        val detail = openPost(posts(-1, 2).first())
        // The post screen loads an ad when it opens.
        assertNotNull(detail.mInterstitialAd)
        // The ad is now expired, and the throttle allows one.
        expireAds()
        detail.tvNameIdol.performClick(); settle()
        // The ad failed to show, yet the idol screen started.
        assertEquals(idolScreen, started(detail))
        // The failed ad is dropped.
        assertNull(detail.mInterstitialAd)

        val video = openVideoPost(posts(-1, 4).first { it.isVideo })
        expireAds()
        video.tvNameIdol.performClick(); settle() // no ad yet: the idol opens at once and an ad is loaded
        assertEquals(idolScreen, started(video))
        // The ad was loaded by the first tap.
        assertNotNull(video.interstitialAd)
        expireAds()
        // That ad is expired too: it fails to show, and the idol screen still opens.
        video.tvNameIdol.performClick(); settle()
        assertEquals(idolScreen, started(video))
        assertNull(video.interstitialAd)

        val idol = openIdol(1)
        expireAds()
        (idol.rvPost.findViewHolderForAdapterPosition(0) as PostViewHolder).tvContentPost.performClick(); settle()
        // On the idol screen, StartActivityCallback starts the post screen when the ad fails to
        // show.
        assertEquals(DetailPostActivity::class.java.name, started(idol))
        // It also clears the failed ad.
        assertNull(idol.interstitialAd)
    }

    @Test
    fun postsTabFirstLikeShowsTheLikeCountRow() {
        val user = signIn()
        val rv = postsTab().postFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_posts)
        val adapter = rv.adapter as PostBaseAdapter
        // A post with no likes and no comments, so its count row starts hidden.
        val at = adapter.items.indexOfFirst { it != null && it.numberLike == 0 && it.numberComment == 0 }
        // Scrolled into view so that its view holder is bound.
        rv.scrollToPosition(at); settle()
        val row = rv.findViewHolderForAdapterPosition(at) as PostViewHolder
        assertEquals(View.GONE, row.layoutLikeCommentInfo.visibility)
        row.layoutLike.performClick(); settle()
        // A first like shows the you label in place of a number.
        assertEquals(app.getString(R.string.you), row.tvNumberLike.text.toString())
        // The row is now shown and has been laid out.
        assertTrue(row.layoutLikeCommentInfo.height > 0)
        val post = adapter.items[at]!!
        // The like reaches the server for this user.
        Backend.await { posts(user, post.idolId).single { it.id == post.id }.isLike }
    }

    @Test
    fun postsTabMoreMenuBlocksAPostAndReportsAnother() {
        val user = signIn()
        val main = postsTab()
        val rv = main.postFragment!!.requireView().findViewById<RecyclerView>(R.id.rv_posts)
        val adapter = rv.adapter as PostBaseAdapter
        // The first row is the one blocked.
        val blocked = adapter.items[0]!!
        (rv.findViewHolderForAdapterPosition(0) as PostViewHolder).btnMorePost.performClick(); settle()
        sheetTap(main, R.id.layout_block_post)
        // The blocked post leaves the adapter.
        Backend.await { blocked !in adapter.items }
        // The server no longer lists the post for this user.
        assertTrue(posts(user, blocked.idolId).none { it.id == blocked.id })

        // Lets the list rebind after the removal.
        settle()
        // The row now at the top is the one reported.
        val reported = adapter.items[0]!!
        (rv.findViewHolderForAdapterPosition(0) as PostViewHolder).btnMorePost.performClick(); settle()
        sheetTap(main, R.id.layout_report_post)
        assertTrue(ShadowDialog.getLatestDialog() is DialogReportPost)
        val reason = sendReport(R.id.tv_5, R.string.report_reason_5)
        val report = awaitReport(user)
        // The server recorded the method name, the post id and the reason text.
        assertEquals(listOf("REPORT_POST", reported.id, reason), listOf(report.method, report.targetId, report.content))
    }

    @Test
    fun openingAPostFromTheIdolListShowsTheInterstitialWhenAdThrottleAllows() {
        Backend.server
        val detail = openIdol(1)
        val started = shadowOf(detail)
        val tapPost = { (detail.rvPost.findViewHolderForAdapterPosition(0) as PostViewHolder).tvContentPost.performClick() }
        // Opening the idol screen loads an ad.
        assertNotNull(detail.interstitialAd)

        // First time: the throttle allows an ad and one is loaded, so the post opens when the ad is dismissed.
        tapPost()
        // Nothing has started yet, because the ad is showing.
        assertNull(started.nextStartedActivity)
        settle()
        assertEquals(DetailPostActivity::class.java.name, started.nextStartedActivity.component!!.className)
        // The ad was cleared when it showed.
        assertNull(detail.interstitialAd)

        // Two minutes later with no ad loaded: the post opens at once and a new ad is loaded.
        AdThrottle(app).editor.putLong("TAG_LAST_SHOW_AD", System.currentTimeMillis() - 120_001).commit()
        tapPost()
        // Started straight away, since no ad was loaded.
        assertNotNull(started.nextStartedActivity)
        settle()
        // A new ad was loaded after the tap.
        assertNotNull(detail.interstitialAd)

        // Within two minutes of that: the post opens at once and the loaded ad is kept.
        tapPost()
        // The throttle refuses, so the post opens with no ad.
        assertNotNull(started.nextStartedActivity)
        settle()
        // The loaded ad is kept for a later tap.
        assertNotNull(detail.interstitialAd)
    }
}
