package app.listeners

import com.dortetro.socplay.R
import com.dortetro.socplay.RegisterActivity
import com.dortetro.socplay.models.ResultMessage
import i7.b_2
import i7.d0_2
import i7.d_2

/**
 * Every path re-enables the register button so the user can retry.
 */
class RegisterResultCallback(private val activity: RegisterActivity) : d_2<ResultMessage> {
    override fun onFailure(call: b_2<ResultMessage>, t: Throwable) {
        val message = activity.getString(R.string.register_not_success)
        activity.showMessage(message)
        activity.btnRegister.isEnabled = true
    }

    override fun onResponse(call: b_2<ResultMessage>, response: d0_2<ResultMessage>) {
        activity.btnRegister.isEnabled = true
        // A missing body and any success value other than 1 both report failure; only 1 closes the
        // screen.
        if (response.b != null) {
            if (response.b!!.success == 1) {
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
