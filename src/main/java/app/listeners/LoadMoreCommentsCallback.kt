/*
 * Handles the reply to a request for a further page of comments. Both outcomes clear the in-flight
 * flag and take out the null loading row. index is the page number the request started from.
 */
package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.models.CommentPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoadMoreCommentsCallback(private val activity: DetailPostActivity,
                               private val index: Int) : Callback<List<CommentPost>> {
    override fun onFailure(call: Call<List<CommentPost>>, t: Throwable) {
        Log.d("XXX", "error: ${t.message}")
        activity.commentsLoaded = false
        activity.adapterComment.finished = true
        // On failure the list is marked finished, so no more pages are asked for. The last item is
        // removed only if it is the null loading row.
        val removePost = activity.adapterComment.items[activity.adapterComment.itemCount - 1]
        if (removePost == null) {
            activity.adapterComment.remove(removePost)
        }
        activity.adapterComment.notifyItemRemoved(activity.adapterComment.itemCount)
        activity.adapterComment.notifyDataSetChanged()

    }

    override fun onResponse(call: Call<List<CommentPost>>, response: Response<List<CommentPost>>) {
        activity.commentsLoaded = false
        if (response.body() != null && !response.body()!!.isEmpty()) {
            // The last item here is the null loading row that onLoadMore added before the request.
            activity.adapterComment.remove(activity.adapterComment.items[activity.adapterComment.itemCount - 1])
            activity.adapterComment.notifyDataSetChanged()
            // A page shorter than 15 is taken as the last one.
            if (response.body()!!.size < 15) activity.adapterComment.finished = true
            var added = false
            for (i in 0 until response.body()!!.size) {
                // Comments already in the list are skipped, so overlapping pages add no
                // duplicates.
                if (!CommentPost.checkExists(activity.adapterComment.items, response.body()?.get(i))) {
                    activity.adapterComment.add(response.body()?.get(i))
                    activity.adapterComment.notifyDataSetChanged()
                    added = true
                }
            }
            // The page counter moves on only when something new was added, for example from 1 to
            // 2. A page made up only of duplicates ends loading instead.
            if (added) activity.adapterComment.index = index + 1
            else activity.adapterComment.finished = true
            activity.adapterComment.loading = false
        } else {
            activity.adapterComment.finished = true
            activity.adapterComment.remove(activity.adapterComment.items[activity.adapterComment.itemCount - 1])
        }
    }
}
