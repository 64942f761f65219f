/*
 * Handles the registration request's result and re-enables the register button in every outcome.
 * The screen closes only when the response body reports success equal to 1. A network failure, a
 * missing body or any other success value shows the not-success message and keeps the screen open.
 */
package app.listeners

import com.dortetro.socplay.R
import com.dortetro.socplay.RegisterActivity
import com.dortetro.socplay.models.ResultMessage
import retrofit2.Call
import retrofit2.Response
import retrofit2.Callback

class RegisterResultCallback(private val activity: RegisterActivity) : Callback<ResultMessage> {
    override fun onFailure(call: Call<ResultMessage>, t: Throwable) {
        val message = activity.getString(R.string.register_not_success)
        activity.showMessage(message)
        activity.btnRegister.isEnabled = true
    }

    override fun onResponse(call: Call<ResultMessage>, response: Response<ResultMessage>) {
        activity.btnRegister.isEnabled = true
        // Retrofit gives a null body for a non-2xx status, so an HTTP error ends here.
        if (response.body() != null) {
            if (response.body()!!.success == 1) {
                val message = activity.getString(R.string.register_success)
                activity.showMessage(message)
                activity.finish()
            } else {
                val message = activity.getString(R.string.register_not_success)
                activity.showMessage(message)
            }
        } else {
            val message = activity.getString(R.string.register_not_success)
            activity.showMessage(message)

        }
    }
}
