/*
 * Loads the first page of comments for the video post screen and sets up what the list does
 * afterwards. The reply, or its failure, builds a CommentPostBaseAdapter on the activity and
 * attaches a VideoCommentActionListener to it. That listener fetches later pages through
 * CommentLoadCallback, sends likes and dislikes whose results are dropped, and opens the login
 * screen. Each step reads or replaces the adapter held in activity.adapterComment, so that adapter
 * must be set before any listener method runs.
 */
package app.listeners

import app.network.CommentActionApi
import app.network.CommentPostApi
import app.network.RetrofitClient
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.models.CommentPost
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.content.Intent
import com.dortetro.socplay.LoginActivity
import app.interfaces.OnCommentPostListener

class VideoCommentListCallback(private val activity: DetailPostVideoActivity): Callback<List<CommentPost>> {
    override fun onResponse(call: Call<List<CommentPost>>, response: Response<List<CommentPost>>) {
        if (response.body() != null) {
            // Each reply replaces the adapter outright, so the listener has to be attached again
            // to the new one.
            activity.adapterComment = CommentPostBaseAdapter(activity, response.body()!!, activity.rvComment)
            activity.adapterComment.onCommentPostListener = VideoCommentActionListener(activity)
        } else showEmptyList()
        // A null body (an error status) counts as a failed load, so the list then gets the empty
        // adapter that showEmptyList made.
        activity.rvComment.adapter = activity.adapterComment
    }

    override fun onFailure(call: Call<List<CommentPost>>, t: Throwable) {
        showEmptyList()
    }

    /**
     * An empty list with no page loaded, for a failed load or none made (offline): a comment can
     * still be added, and scrolling to the end asks for the first page again.
     */
    fun showEmptyList() {
        activity.adapterComment = CommentPostBaseAdapter(activity, emptyList(), activity.rvComment)
        activity.adapterComment.onCommentPostListener = VideoCommentActionListener(activity)
        // Index 0 means no page is loaded, so the next onLoadMore asks for page 1.
        activity.adapterComment.index = 0
        activity.rvComment.adapter = activity.adapterComment
    }

    class VideoCommentActionListener(private val activity: DetailPostVideoActivity): OnCommentPostListener {
        override fun onLogin() {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        }

        override fun onLoadMore() {
            // index is the last page loaded and requestNum is the next one; for example, index 1
            // asks for page 2. index is handed to the callback along with the request.
            val index = activity.adapterComment.index
            val requestNum = activity.adapterComment.index + 1
            // isPostLoaded is set before the request is sent. Until it is cleared, further
            // onLoadMore calls return without sending another request.
            if (!activity.isPostLoaded) {
                activity.isPostLoaded = true
                // A null item stands for the loading row at the end of the list while the page is
                // fetched.
                activity.adapterComment.add(null)
                activity.adapterComment.notifyDataSetChanged()
                CommentPostApi.Helper.getCommentList(
                        RetrofitClient.getClient().create(CommentPostApi::class.java),
                        User.getUserId(activity.shareUtils), activity.currentPost.id, requestNum
                ).enqueue(CommentLoadCallback(activity, index))
            }
        }
        override fun onLikeComment(commentPost: CommentPost) {
            CommentActionApi.Helper.likeComment(
                    RetrofitClient.getClient().create(CommentActionApi::class.java),
                    User.getUserId(activity.shareUtils), commentPost.id

            ).enqueue(IgnoreResultCallback())
        }
        override fun onDislikeComment(commentPost: CommentPost) {
            CommentActionApi.Helper.dislikeComment(
                    RetrofitClient.getClient().create(CommentActionApi::class.java),
                    User.getUserId(activity.shareUtils), commentPost.id

            ).enqueue(IgnoreResultCallback())
        }
        override fun onCommentClick(commentPost: CommentPost) {

        }
    }
}
