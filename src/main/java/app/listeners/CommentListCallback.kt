/*
 * Loads the first page of comments for the post screen and sets up what the list does afterwards.
 * The reply, or its failure, builds a CommentPostBaseAdapter on the activity and attaches a
 * CommentActionListener to it. That listener fetches later pages through LoadMoreCommentsCallback,
 * sends likes and dislikes whose results are dropped, and opens the login screen. Each step reads
 * or replaces the adapter held in activity.adapterComment, so that adapter must be set before any
 * listener method runs.
 */
package app.listeners

import app.network.CommentActionApi
import app.network.CommentPostApi
import app.network.RetrofitClient
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.models.CommentPost
import com.dortetro.socplay.models.User
import com.dortetro.socplay.ui.adapters.CommentPostBaseAdapter
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import android.content.Intent
import app.interfaces.OnCommentPostListener

class CommentListCallback(private val activity: DetailPostActivity) : Callback<List<CommentPost>> {
    override fun onResponse(call: Call<List<CommentPost>>, response: Response<List<CommentPost>>) {
        if (response.body() != null) {
            // Each reply replaces the adapter outright, so the listener has to be attached again
            // to the new one.
            activity.adapterComment = CommentPostBaseAdapter(activity, response.body()!!, activity.rvComment)
            activity.adapterComment.onCommentPostListener = CommentActionListener(activity)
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
        activity.adapterComment.onCommentPostListener = CommentActionListener(activity)
        // Index 0 means no page is loaded, so the next onLoadMore asks for page 1.
        activity.adapterComment.index = 0
        activity.rvComment.adapter = activity.adapterComment
    }

    class CommentActionListener(private val activity: DetailPostActivity): OnCommentPostListener {
        override fun onLogin() {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivity(intent)
        }

        override fun onLoadMore() {
            // index is the last page loaded and requestNum is the next one; for example, index 1
            // asks for page 2. index is handed to the callback so it can advance the counter only
            // when the page adds comments.
            val index = activity.adapterComment.index
            val requestNum = activity.adapterComment.index + 1
            // The flag is set before the request and cleared by LoadMoreCommentsCallback on either
            // outcome, so repeated scroll-end events send only one request while a page is in
            // flight.
            if (!activity.commentsLoaded) {
                activity.commentsLoaded = true
                // A null item stands for the loading row, which LoadMoreCommentsCallback removes
                // from the end when the reply arrives.
                activity.adapterComment.add(null)
                activity.adapterComment.notifyDataSetChanged()
                CommentPostApi.Helper.getCommentList(
                        RetrofitClient.getClient().create(CommentPostApi::class.java),
                        User.getUserId(activity.shareUtils), activity.currentPost.id, requestNum
                ).enqueue(LoadMoreCommentsCallback(activity, index))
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
