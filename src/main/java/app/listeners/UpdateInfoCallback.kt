package app.listeners

import com.dortetro.socplay.R
import com.dortetro.socplay.UpdateInfoActivity
import com.dortetro.socplay.models.User
import i7.b_2
import i7.d0_2
import i7.d_2

class UpdateInfoCallback(private val activity: UpdateInfoActivity) : d_2<User> {
    override fun onResponse(call: b_2<User>, response: d0_2<User>) {
        val user = response.b
        // Only a non-null response.b counts as success; otherwise, as in onFailure, the activity
        // stays open and shows the same toast.
        if (user != null) {
            user.saveUser(activity.shareUtils)
            activity.finish()
        } else {
            activity.showToast(activity.getString(R.string.update_not_success))
        }
    }

    override fun onFailure(call: b_2<User>, t: Throwable) {
        activity.showToast(activity.getString(R.string.update_not_success))
    }
}
