package app.listeners

import android.util.Log
import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.ui.adapters.PostBaseAdapter
import i7.b_2
import i7.d0_2
import i7.d_2

class IdolPostsCallback(private val activity: DetailIdolActivity) : d_2<List<Post>> {

    override fun onResponse(
        call: b_2<List<Post>>,
        response: d0_2<List<Post>>
    ) {
        // Cleared before the null check so a later request can still be sent when response.b is
        // null.
        activity.postsRequested = false

        val data = response.b
            ?: return

        // Each response builds a fresh adapter, replacing the previous one together with its
        // paging state.
        val adapter =
            PostBaseAdapter(activity, data, activity.rvPost, false)

        activity.postAdapter = adapter

        adapter.onPostListener = PostActionListener(activity, adapter)

        activity.rvPost.adapter = adapter
    }

    override fun onFailure(call: b_2<List<Post>>, t: Throwable) {
        Log.d("XXX", "error: " + t.message)
        activity.postsRequested = false
    }
}
