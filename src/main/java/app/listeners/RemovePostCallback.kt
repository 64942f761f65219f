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

        // The post leaves the list only when the server reports success == 1; any other result, or a
        // failure, leaves the list unchanged.
        if (result?.success == 1) adapter.remove(post)
    }

    override fun onFailure(
        call: Call<ResultMessage>,
        t: Throwable
    ) {
    }
}
