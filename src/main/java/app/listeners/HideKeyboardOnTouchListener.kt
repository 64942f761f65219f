/*
 * Touch listener that hides DetailPostActivity's soft keyboard on each touch, using the window
 * token of the view that has focus.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.dortetro.socplay.DetailPostActivity

class HideKeyboardOnTouchListener(private val activity: DetailPostActivity) :
    View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent?): Boolean {
        val view: View? = activity.currentFocus
        if (view != null) {
            val imm =
                ContextCompat.getSystemService(
                    activity,
                    InputMethodManager::class.java
                )
            imm!!.hideSoftInputFromWindow(view.windowToken, 0)
        }
        // Returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        return false
    }
}
