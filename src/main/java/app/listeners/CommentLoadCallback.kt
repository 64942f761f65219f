/*
 * Handles the response to a comment page request by changing DetailPostVideoActivity's
 * adapterComment directly. Every outcome clears the activity's isPostLoaded flag. A non-empty page
 * removes the adapter's last item and appends only the comments not already listed. It then moves
 * the adapter's index to this callback's index plus one. A failure, an empty page or a page with
 * nothing new sets finished instead.
 */
package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.models.CommentPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentLoadCallback(val activity: DetailPostVideoActivity, val index: Int) :
        Callback<List<CommentPost>> {
    /**
     * A failed request marks the list finished and refreshes the whole adapter.
     */
    override fun onFailure(call: Call<List<CommentPost>>, t: Throwable) {
        Log.d("XXX", "error: " + t?.message)
        activity.isPostLoaded = false
        activity.adapterComment.finished = true
        val f = activity.adapterComment.items[activity.adapterComment.itemCount - 1]
        if (f == null) {
            activity.adapterComment.remove(f)
        }
        activity.adapterComment.notifyItemRemoved(activity.adapterComment.itemCount)
        activity.adapterComment.notifyDataSetChanged()
    }

    override fun onResponse(
            call: Call<List<CommentPost>>,
            response: Response<List<CommentPost>>
    ) {
        activity.isPostLoaded = false
        val b = response.body()
        if (b != null && b.isNotEmpty()) {
            // Removes the adapter's last item before appending, so new comments follow the
            // existing ones directly.
            val f = activity.adapterComment.items[activity.adapterComment.itemCount - 1]
            activity.adapterComment.remove(f)
            activity.adapterComment.notifyDataSetChanged()
            // A page shorter than 15 is treated as the last one; for example, 9 results are still
            // appended but finished is set.
            if (b.size < 15) {
                activity.adapterComment.finished = true
            }
            var isNew = false
            for (p in b) {
                // Comments already in the adapter, as judged by checkExists, are skipped so a
                // repeated page adds no duplicates.
                if (!CommentPost.checkExists(activity.adapterComment.items, p)) {
                    activity.adapterComment.add(p)
                    activity.adapterComment.notifyDataSetChanged()
                    isNew = true
                }
            }
            // If every returned comment was a duplicate, index is left unchanged and the list is
            // marked finished.
            if (isNew) {
                activity.adapterComment.index = index + 1
            } else {
                activity.adapterComment.finished = true
            }
            activity.adapterComment.loading = false
        } else {
            activity.adapterComment.finished = true
            val f = activity.adapterComment.items[activity.adapterComment.itemCount - 1]
            activity.adapterComment.remove(f)
        }
    }
}
