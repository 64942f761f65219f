package app.listeners

import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.ResultMessage
import i7.b_2
import i7.d0_2
import i7.d_2

class RemovePostCallback(
    private val activity: DetailIdolActivity,
    private val post: Post
) : d_2<ResultMessage> {

    override fun onResponse(
        call: b_2<ResultMessage>,
        response: d0_2<ResultMessage>
    ) {
        val result = response.b

        val adapter = activity.postAdapter
            ?: return

        // Any response removes the post from the list without looking at response.b; a failure
        // leaves the list unchanged.
        adapter.remove(post)
    }

    override fun onFailure(
        call: b_2<ResultMessage>,
        t: Throwable
    ) {
    }
}
