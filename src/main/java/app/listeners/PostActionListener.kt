/*
 * Implements OnPostListener for DetailIdolActivity's post list. Opening a post goes through
 * showAdThenStart, and the more button opens DialogMorePost. Paging sends a getIdolPosts request
 * handled by LoadMorePostsCallback, while like and dislike enqueue requests with an
 * IgnoreResultCallback. The activity's postsRequested flag is shared with the callbacks, which
 * clear it when a response or failure arrives.
 */
package app.listeners

import android.content.Intent
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import com.dortetro.socplay.ui.dialogs.DialogMorePost
import app.network.PostApi
import app.network.PostActionApi
import app.network.RetrofitClient
import listeners.OnPostListener

class PostActionListener(
    private val activity: DetailIdolActivity,
    private val adapter: PostBaseAdapter
) : OnPostListener {
    override fun onDetailPost(post: Post) {
        // Video posts open DetailPostVideoActivity and all others open DetailPostActivity. Both
        // receive the post as a bundle under arg_post.
        val intent = if (post.isVideo) {
            val i = Intent(activity, DetailPostVideoActivity::class.java)
            i.putExtra("arg_post", post.toBundle())
            i
        } else {
            val i = Intent(activity, DetailPostActivity::class.java)
            i.putExtra("arg_post", post.toBundle())
            i
        }

        DetailIdolActivity.showAdThenStart(activity, intent)
    }

    override fun onDetailIdol(idol: Idol?) {
        //do nothing
    }

    override fun onMorePost(post: Post) {
        val dialog = DialogMorePost()
        dialog.currentPost = post
        // The dialog's report and block actions go to MorePostActionListener, which works on the
        // activity rather than on this adapter.
        dialog.onMorePostListener = MorePostActionListener(activity)
        dialog.show(activity.supportFragmentManager, dialog.tag)
    }

    override fun onLoadMorePost(pageIndex: Int, pageSize: Int) {
        val index = adapter.index
        // The offset is computed from adapter.index with a page size of 15, so index 2 requests
        // posts starting at offset 30.
        val offset = adapter.index * 15
        // postsRequested blocks a second request until LoadMorePostsCallback clears it.
        if (!activity.postsRequested) {
            activity.postsRequested = true
            if (activity.postAdapter != null) {
                // Appends a null item as the loading placeholder, which LoadMorePostsCallback
                // later removes.
                activity.postAdapter!!.add(null)
                activity.postAdapter!!.notifyDataSetChanged()
            }
            val postService = RetrofitClient.getClient().create(PostApi::class.java)
            val idolPostsApi = PostApi.Helper.getIdolPosts(
                postService, User.getUserId(activity.shareUtils),
                activity.idol.id, offset
            )
            // The callback receives the index captured before sending, so that on success it can
            // advance to index + 1.
            idolPostsApi.enqueue(LoadMorePostsCallback(activity, index))
        }
    }

    override fun onLikePost(post: Post) {
        val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
        val likePostApi = PostActionApi.Helper.likePost(
            postActionService,
            User.getUserId(activity.shareUtils), post.id
        )
        likePostApi.enqueue(IgnoreResultCallback())
    }

    override fun onDislikePost(post: Post) {
        val postActionService = RetrofitClient.getClient().create(PostActionApi::class.java)
        val dislikePostApi = PostActionApi.Helper.dislikePost(
            postActionService,
            User.getUserId(activity.shareUtils), post.id
        )
        dislikePostApi.enqueue(IgnoreResultCallback())
    }

    override fun onLogin() {
        activity.startActivity(Intent(activity, LoginActivity::class.java))
    }
}
