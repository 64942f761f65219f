/*
 * Drives the load-more callbacks of the idol, post and video post screens through the same four
 * answers. After each answer it checks the rows, the page index, the finished flag and the request
 * flag. Each test opens its screen against the server and waits for the first page. It then hands
 * checkPaging the adapter and activity state as property references, plus a factory that builds
 * the callback under test for a given index.
 */
package app.listeners

import android.content.Intent
import app.network.CommentPostApi
import app.network.PostApi
import app.network.RetrofitClient
import com.dortetro.socplay.Backend
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.models.CommentPost
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Post
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import kotlin.reflect.KMutableProperty0

@RunWith(RobolectricTestRunner::class)
class PagingCallbackTest {
    /**
     * Read on each use, so it gives Robolectric's application for the test that is running.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Feeds one paging callback as the load-more listeners do: the request flag set and a null
     * placeholder row appended before each answer. Ids from 9001 are new to the list.
     */
    private fun <T> checkPaging(
        items: MutableList<T?>, finished: KMutableProperty0<Boolean>, index: KMutableProperty0<Int>,
        requested: KMutableProperty0<Boolean>, make: (IntRange) -> List<T>, call: Call<List<T>>,
        callback: (Int) -> Callback<List<T>>,
    ) {
        // Baselines taken after the screen's first load; every expectation below is relative to
        // them.
        val size = items.size
        val start = index.get()
        // One round trip: prepare state as a listener would, build the callback with the current
        // index, then deliver the page, or a failure when page is null.
        fun answer(page: List<T>?) {
            requested.set(true)
            items.add(null)
            // The callback is built with the index that was in force when the request went out.
            val cb = callback(index.get())
            // call is not executed here; it is passed to the callback as the call being answered.
            if (page == null) cb.onFailure(call, IOException("offline")) else cb.onResponse(call, Response.success(page))
            // Whatever the answer, the callback must clear the request flag and remove the
            // placeholder row.
            assertFalse(requested.get())
            assertFalse(null in items)
        }
        answer(make(9001..9015)) // a full page of new rows: paging goes on
        assertEquals(size + 15, items.size)
        // Fifteen rows make a full page, so the index moves on by one.
        assertEquals(start + 1, index.get())
        assertFalse(finished.get())

        // The same ids again: no row is added and the index stays, but paging stops because
        // nothing was new.
        answer(make(9001..9015)) // a full page holding only rows already shown
        assertEquals(size + 15, items.size)
        assertEquals(start + 1, index.get())
        assertTrue(finished.get())

        // Reopened, so the next answer is judged on its own.
        finished.set(false)
        // Three new rows are all added (size + 18) and the index advances, but fewer than fifteen
        // ends paging.
        answer(make(9016..9018)) // a short page
        assertEquals(size + 18, items.size)
        assertEquals(start + 2, index.get())
        assertTrue(finished.get())

        finished.set(false)
        // A failure adds no rows and also ends paging.
        answer(null) // a failure
        assertEquals(size + 18, items.size)
        assertTrue(finished.get())
    }

    /**
     * Every argument except the id is fixed, so the rows differ only by id.
     */
    private fun posts(ids: IntRange) = ids.map { Post(it, 1, "p$it", "", "", false, 0, 0, 0, false, null) }
    private fun comments(ids: IntRange) = ids.map { CommentPost(it, 1, "c$it", 0, null, 0, false) }
    /**
     * video sets the kind of post the target screen opens with.
     */
    private fun postIntent(cls: Class<*>, video: Boolean) = Intent(app, cls)
        .putExtra("arg_post", Post(1, 1, "text", "", "", video, 0, 0, 0, false, null).toBundle())
    /**
     * A comment-list call for post 1 as user -1.
     */
    private fun commentCall() =
        CommentPostApi.Helper.getCommentList(RetrofitClient.getClient().create(CommentPostApi::class.java), -1, 1)

    @Test
    fun loadMorePostsCallbackOnTheIdolScreen() {
        // Touched before the first client build, so the base URL points at the server.
        Backend.server
        val intent = Intent(app, DetailIdolActivity::class.java)
            .putExtra("arg_dol", Idol(1, "Minh Anh", "idol01", "", "", "").toBundle())
        val activity = Robolectric.buildActivity(DetailIdolActivity::class.java, intent).setup().get()
        // Waits until the first page has created the adapter.
        Backend.await { activity.postAdapter != null }
        val adapter = activity.postAdapter!!
        val call = PostApi.Helper.getIdolPosts(RetrofitClient.getClient().create(PostApi::class.java), -1, 1, 0)
        // On the idol screen, postsRequested is the flag a load-more sets and the callback clears.
        checkPaging(adapter.items, adapter::finished, adapter::index, activity::postsRequested, ::posts, call) {
            LoadMorePostsCallback(activity, it)
        }
    }

    @Test
    fun loadMoreCommentsCallbackOnThePostScreen() {
        Backend.server
        val activity = Robolectric.buildActivity(DetailPostActivity::class.java,
            postIntent(DetailPostActivity::class.java, false)).setup().get()
        Backend.await { activity.rvComment.adapter != null }
        val adapter = activity.adapterComment
        // On the post screen, commentsLoaded plays that flag.
        checkPaging(adapter.items, adapter::finished, adapter::index, activity::commentsLoaded, ::comments, commentCall()) {
            LoadMoreCommentsCallback(activity, it)
        }
    }

    @Test
    fun commentLoadCallbackOnTheVideoPostScreen() {
        Backend.server
        val activity = Robolectric.buildActivity(DetailPostVideoActivity::class.java,
            postIntent(DetailPostVideoActivity::class.java, true)).setup().get()
        Backend.await { activity.rvComment.adapter != null }
        val adapter = activity.adapterComment
        // The video post screen uses isPostLoaded as that flag.
        checkPaging(adapter.items, adapter::finished, adapter::index, activity::isPostLoaded, ::comments, commentCall()) {
            CommentLoadCallback(activity, it)
        }
    }
}
