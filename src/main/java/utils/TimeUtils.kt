/*
 * Formats Unix timestamps as text relative to the current clock.
 */
package utils

import android.content.Context
import android.text.format.DateUtils

object TimeUtils {
    /**
     * Shows a Unix time in seconds relative to now ("5 minutes ago", "Yesterday"); older than a
     * week it shows the date.
     */
    @JvmStatic
    fun formatTime(context: Context, time: Long): String {
        // time is in seconds and DateUtils works in milliseconds, so 1700 becomes 1700000.
        // MINUTE_IN_MILLIS makes a minute the finest unit shown.
        return DateUtils.getRelativeTimeSpanString(
            time * 1000, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS
        ).toString()
    }
}
