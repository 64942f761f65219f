package ads

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

class AdThrottle(context: Context)
{
    val prefs: SharedPreferences = context.getSharedPreferences("tio_football", Context.MODE_PRIVATE)
    val editor: SharedPreferences.Editor = prefs.edit()
    private val adKey = "TAG_LAST_SHOW_AD"
    // Allows an ad at most once every two minutes and records the time it was allowed
    fun shouldShowAd(): Boolean {
        val now = Calendar.getInstance().timeInMillis
        val last = prefs.getLong(adKey, 0)
        // 120000 ms is two minutes. The first call passes, since a missing key reads as 0.
        return if (now - last >= 120000) {
            editor.putLong(adKey, now)
            // commit writes synchronously, so the new time is stored before true returns.
            editor.commit()
            true
        } else false
    }

}
