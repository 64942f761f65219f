/*
 * Callbacks a channel list raises: open a channel, or fetch more from currentIndex and offset.
 */
package listeners

import com.dortetro.socplay.models.Channel

/**
 * Receives the taps and load-more requests of a channel list.
 */
interface DetailChannelListenerContract {
    fun onDetailChannel(channel: Channel)
    fun onLoadMoreChannel(currentIndex: Int, offset: Int)
}
