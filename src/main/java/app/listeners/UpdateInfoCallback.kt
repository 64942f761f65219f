package app.listeners

import com.dortetro.socplay.R
import com.dortetro.socplay.UpdateInfoActivity
import com.dortetro.socplay.models.User
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class UpdateInfoCallback(private val activity: UpdateInfoActivity) : Callback<User> {
    override fun onResponse(call: Call<User>, response: Response<User>) {
        val user = response.body()
        // Only a non-null response.body() counts as success; otherwise, as in onFailure, the activity
        // stays open and shows the same toast.
        if (user != null) {
            user.saveUser(activity.shareUtils)
            activity.finish()
        } else {
            activity.showToast(activity.getString(R.string.update_not_success))
        }
    }

    override fun onFailure(call: Call<User>, t: Throwable) {
        activity.showToast(activity.getString(R.string.update_not_success))
    }
}
