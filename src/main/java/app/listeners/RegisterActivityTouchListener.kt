/*
 * Hides the soft keyboard when a view this listener is attached to on the registration screen is
 * touched, using the focused view's window token.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.dortetro.socplay.RegisterActivity

/**
 * Class hide keyboard.
 */
class RegisterActivityTouchListener(private val activity: RegisterActivity) : View.OnTouchListener {

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // hide keyboard.
        val currentFocus = activity.currentFocus
        // With no focused view there is no window token to pass, so nothing is hidden.
        if (currentFocus != null) {
            val inputMethodManager = ContextCompat.getSystemService(activity, InputMethodManager::class.java)!!
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        // Returning false leaves the touch unconsumed, so the view's own handling still runs.
        return false
    }
}
