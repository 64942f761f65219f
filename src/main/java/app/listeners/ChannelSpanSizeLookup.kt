/*
 * Sizes grid cells for the channel list: a header takes every span of the activity's grid layout
 * manager, so it fills a row, and any other item takes one.
 */
package app.listeners

import androidx.recyclerview.widget.GridLayoutManager
import com.dortetro.socplay.DetailChannelActivity

/**
 * Lets header items span the full width of the grid.
 */
class ChannelSpanSizeLookup(private val activity: DetailChannelActivity) : GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        // With spanCount 3, a header returns 3 and an ordinary item returns 1.
        return if (activity.adapterChannel.getItemViewType(position) == activity.adapterChannel.VIEW_HEADER) {
            activity.gridLayoutManager.spanCount
        } else {
            1
        }
    }

}
