/*
 * Serves as the callback for requests whose outcome is not used, such as comment likes and
 * dislikes. Replies and errors are both dropped.
 */
package app.listeners

import com.dortetro.socplay.models.ResultMessage
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class IgnoreResultCallback : Callback<ResultMessage> {
    override fun onFailure(call: Call<ResultMessage>, t: Throwable) {}
    override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
    }
}
