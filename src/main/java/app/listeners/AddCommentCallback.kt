/*
 * Handles the reply to posting a comment on the post screen. A returned comment is put at the top
 * of the list and the input box is emptied and unfocused. A failure changes nothing, so the typed
 * text stays.
 */
package app.listeners

import com.dortetro.socplay.DetailPostActivity
import com.dortetro.socplay.models.CommentPost
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddCommentCallback(private val activity: DetailPostActivity) : Callback<CommentPost> {
    override fun onResponse(call: Call<CommentPost>, response: Response<CommentPost>) {
        if (response.body() != null) {
            activity.adapterComment.add(0, response.body()!!)
            activity.edtComment.setText("")
            activity.edtComment.clearFocus()
        }
    }

    override fun onFailure(call: Call<CommentPost>, t: Throwable) {

    }
}
