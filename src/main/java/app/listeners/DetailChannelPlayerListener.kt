/*
 * Reacts to playback failures on the channel screen. It moves the server spinner to the next
 * entry, or, once the last server has failed, leaves full screen and shows an updating notice with
 * the reload button hidden.
 */
package app.listeners

import android.view.View
import com.dortetro.socplay.DetailChannelActivity
import com.dortetro.socplay.R
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player

/**
 * Only onPlayerError has behaviour; every other callback is Player.Listener's empty default.
 */
class DetailChannelPlayerListener(private val activity: DetailChannelActivity) : Player.Listener{

    override fun onPlayerError(error: PlaybackException) {
        // playback error, play next server.
        if (activity.spinnerServer.selectedItemPosition < activity.serverAdapter!!.count - 1) {
            activity.spinnerServer.setSelection(activity.spinnerServer.selectedItemPosition + 1)
            activity.setFullScreen(false)
        } else {
            activity.setFullScreen(false)
            activity.layoutNotify.visibility = View.VISIBLE
            activity.tvNotify.text = activity.getString(R.string.channel_is_updating)
            activity.btnReload.visibility = View.GONE
        }
    }

}
