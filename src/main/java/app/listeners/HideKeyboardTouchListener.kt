/*
 * Hides the soft keyboard whenever the attached view on the video post screen is touched, provided
 * some view there has focus. Returning false leaves the touch unconsumed, so the view still
 * handles it as usual.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.dortetro.socplay.DetailPostVideoActivity

class HideKeyboardTouchListener(private val activity: DetailPostVideoActivity) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val currentFocus: View? = activity.currentFocus
        if (currentFocus != null) {
            val inputManager = ContextCompat.getSystemService(activity, InputMethodManager::class.java)
            inputManager!!.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        return false
    }
}
