package app.listeners

import com.dortetro.socplay.DetailIdolActivity
import com.dortetro.socplay.models.Post
import com.dortetro.socplay.models.ResultMessage
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class RemovePostCallback(
    private val activity: DetailIdolActivity,
    private val post: Post
) : Callback<ResultMessage> {

    override fun onResponse(
        call: Call<ResultMessage>,
        response: Response<ResultMessage>
    ) {
        val result = response.body()

        val adapter = activity.postAdapter
            ?: return

        // Any response removes the post from the list without looking at response.body(); a failure
        // leaves the list unchanged.
        adapter.remove(post)
    }

    override fun onFailure(
        call: Call<ResultMessage>,
        t: Throwable
    ) {
    }
}
