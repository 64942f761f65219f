/*
 * Handles the first page of an idol's posts. It clears the activity's postsRequested flag, then
 * builds a PostBaseAdapter over the returned list and gives it a PostActionListener. The adapter
 * is installed as both activity.postAdapter and rvPost's adapter.
 */
package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class IdolPostsCallback(private val activity: DetailIdolActivity) : Callback<List<Post>> {

    override fun onResponse(
        call: Call<List<Post>>,
        response: Response<List<Post>>
    ) {
        // Cleared before the null check so a later request can still be sent when response.body() is
        // null.
        activity.postsRequested = false

        // A null body ends here and leaves any existing adapter in place.
        val data = response.body()
            ?: return

        val adapter =
            PostBaseAdapter(activity, data, activity.rvPost, false)

        activity.postAdapter = adapter

        adapter.onPostListener = PostActionListener(activity, adapter)

        activity.rvPost.adapter = adapter
    }

    override fun onFailure(call: Call<List<Post>>, t: Throwable) {
        Log.d("XXX", "error: " + t.message)
        activity.postsRequested = false
    }
}
