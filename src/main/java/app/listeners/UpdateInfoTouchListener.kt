/*
 * Hides the soft keyboard when a view on the update-info screen is touched, provided some view
 * holds focus to supply a window token.
 */
package app.listeners

import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.content.ContextCompat
import com.dortetro.socplay.UpdateInfoActivity

class UpdateInfoTouchListener(private val activity: UpdateInfoActivity) : View.OnTouchListener{

    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        // hide keyboard.
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            val inputMethodManager = ContextCompat.getSystemService(activity, InputMethodManager::class.java)!!
            inputMethodManager.hideSoftInputFromWindow(currentFocus.windowToken, 0)
        }
        // The touch is not consumed, so the touched view still gets its normal events.
        return false
    }
}
