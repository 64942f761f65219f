/*
 * Applies a next-page response to DetailIdolActivity's postAdapter, whose last item is the null
 * placeholder that onLoadMorePost appends. Both paths clear postsRequested. An empty page or a
 * failure finishes paging, while new posts are appended and the index advances.
 */
package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.Post
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class LoadMorePostsCallback(private val activity: DetailIdolActivity, private val pageIndex: Int) : Callback<List<Post>> {
    override fun onResponse(call: Call<List<Post>>, response: Response<List<Post>>) {
        activity.postsRequested = false
        val data = response.body()

        if (data == null || data.isEmpty()) {
            if (activity.postAdapter != null) {
                activity.postAdapter!!.finished = true
                // Drops the last item, which is expected to be the null loading placeholder.
                val lastPost = activity.postAdapter!!.items[activity.postAdapter!!.itemCount - 1]
                activity.postAdapter!!.remove(lastPost)
            }
        } else {
            if (activity.postAdapter != null) {
                val lastPost = activity.postAdapter!!.items[activity.postAdapter!!.itemCount - 1]
                activity.postAdapter!!.remove(lastPost)
                activity.postAdapter!!.notifyDataSetChanged()

                // A page of fewer than 15 posts is the last one, so a page of 9 posts marks the
                // list finished.
                if (data.size < 15) activity.postAdapter!!.finished = true
                var isSuccess = false
                for (i in data.indices) {
                    // Posts already in the list are skipped, so a page made only of duplicates
                    // leaves isSuccess false and ends paging.
                    if (!Post.checkExists(activity.postAdapter!!.items, data[i])) {
                        activity.postAdapter!!.add(data[i])
                        activity.postAdapter!!.notifyDataSetChanged()
                        isSuccess = true
                    }
                }

                // pageIndex is the adapter index captured when the request was sent, so a
                // successful page 2 sets index to 3.
                if (isSuccess) activity.postAdapter!!.index = pageIndex + 1 else activity.postAdapter!!.finished = true

                activity.postAdapter!!.loading = false
            }
        }
    }

    override fun onFailure(call: Call<List<Post>>, t: Throwable) {
        Log.d("XXX", "error: " + t.message)
        activity.postsRequested = false
        if (activity.postAdapter != null) {
            activity.postAdapter!!.finished = true
            val curLast = activity.postAdapter!!.items[activity.postAdapter!!.itemCount - 1]
            // Removes the last item only when it is null, which is the loading placeholder.
            if (curLast == null) activity.postAdapter!!.remove(curLast)
            activity.postAdapter!!.notifyItemRemoved(activity.postAdapter!!.itemCount)
            activity.postAdapter!!.notifyDataSetChanged()
        }
    }
}
