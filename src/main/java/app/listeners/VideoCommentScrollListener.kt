/*
 * Scroll observer for the video post screen. Each scroll change checks whether the post content
 * has reached its bottom and, if so, asks the comment adapter's listener for the next page. The
 * adapter's loading and finished flags keep this to one request at a time and stop it once paging
 * has ended.
 */
package app.listeners

import android.view.View
import android.view.ViewTreeObserver
import com.dortetro.socplay.DetailPostVideoActivity

class VideoCommentScrollListener(private val activity: DetailPostVideoActivity) : ViewTreeObserver.OnScrollChangedListener {
    /**
     * Called for scroll changes anywhere in the window's view tree, so the check runs on the
     * content view's current values each time.
     */
    override fun onScrollChanged() {
        // The last child's bottom edge marks where the scrolled content ends. layoutContentPost
        // must have at least one child.
        val view: View = activity.layoutContentPost.getChildAt(activity.layoutContentPost.childCount - 1)
        // diff is 0 when the last child's bottom meets the visible bottom, e.g. bottom 2000,
        // height 800, scrollY 1200.
        val diff = view.bottom - (activity.layoutContentPost.height + activity.layoutContentPost.scrollY)

        // load more comments once the content is scrolled to the bottom
        if (diff == 0 && !activity.adapterComment.loading && !activity.adapterComment.finished) {
            activity.adapterComment.onCommentPostListener?.onLoadMore()
            // Set after the call so later scroll events at the same spot don't start another load.
            activity.adapterComment.loading = true
        }
    }
}
