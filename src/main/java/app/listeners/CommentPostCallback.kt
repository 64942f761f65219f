/*
 * On a successful post, puts the returned comment at the top of adapterComment and clears and
 * unfocuses the comment field. A null body or a network failure leaves the screen unchanged.
 */
package app.listeners

import com.dortetro.socplay.DetailPostVideoActivity
import com.dortetro.socplay.models.CommentPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CommentPostCallback(val activity: DetailPostVideoActivity) : Callback<CommentPost> {
    override fun onResponse(call: Call<CommentPost>, response: Response<CommentPost>) {
        val b = response.body()
        if (b != null) {
            activity.adapterComment.add(0, b)
            activity.edtComment.setText("")
            activity.edtComment.clearFocus()
        }
    }

    override fun onFailure(call: Call<CommentPost>, t: Throwable) {

    }
}
