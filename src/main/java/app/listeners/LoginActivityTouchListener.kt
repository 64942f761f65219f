/*
 * Touch listener for the login screen that hides the soft keyboard on any touch, then lets the
 * touch go on to its view.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.dortetro.socplay.LoginActivity

class LoginActivityTouchListener(val activity: LoginActivity) : View.OnTouchListener {
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // The keyboard is hidden only when some view holds focus.
        val f = activity.currentFocus
        if (f != null) {
            // The !! throws if no InputMethodManager service is found.
            val im =
                ContextCompat.getSystemService(activity, InputMethodManager::class.java)!!
            // The focused view's window token names the window whose keyboard is hidden. Flags 0
            // ask for no special hide mode.
            im.hideSoftInputFromWindow(f.windowToken, 0)
        }
        // Returning false lets the touched view still handle the event.
        return false
    }
}
