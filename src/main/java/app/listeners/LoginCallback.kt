/*
 * Handles LoginActivity's login request. A non-null User body is saved through the activity's
 * shareUtils and the activity finishes; otherwise the progress indicator is hidden and a toast is
 * shown.
 */
package app.listeners

import android.view.View
import android.widget.Toast
import com.dortetro.socplay.LoginActivity
import com.dortetro.socplay.R
import com.dortetro.socplay.models.User
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginCallback(val activity: LoginActivity) : Callback<User> {
    /**
     * Network failures show the wrong-credentials message, not a connection error.
     */
    override fun onFailure(call: Call<User>, t: Throwable) {
        activity.progressLoading.visibility = View.GONE
        Toast.makeText(
                activity,
            activity.getString(R.string.username_or_password_not_correct),
                Toast.LENGTH_SHORT
        ).show()
    }

    override fun onResponse(call: Call<User>, response: Response<User>) {
        val b = response.body()
        if (b != null) {
            b.saveUser(activity.shareUtils)
            activity.finish()
        } else {
            activity.progressLoading.visibility = View.GONE
            Toast.makeText(
                    activity,
                activity.getString(R.string.login_not_success),
                    Toast.LENGTH_SHORT
            ).show()
        }
    }
}
