/*
 * Asks DetailPostActivity's comment adapter for more comments when its scroll view reaches the
 * end, unless a load is already running or the list is finished.
 */
package app.listeners

import android.view.View
import android.view.ViewTreeObserver
import com.dortetro.socplay.DetailPostActivity

class CommentScrollListener(private val activity: DetailPostActivity) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val viewAtEnd: View = activity.layoutScrollView.getChildAt(
            activity.layoutScrollView.childCount - 1
        )

        // Bottom edge of the visible area in content coordinates: a height of 800 at scrollY 1200
        // gives 2000, which matches a last child ending at 2000.
        val screenHeight: Int = activity.layoutScrollView.height + activity.layoutScrollView.scrollY
        // the end of the scroll view is reached: ask for more comments
        if (viewAtEnd.bottom - screenHeight == 0) {
            if (!activity.adapterComment.loading && !activity.adapterComment.finished) {
                val listener = activity.adapterComment.onCommentPostListener
                if (listener != null) listener.onLoadMore()
                activity.adapterComment.loading = true
            }
        }
    }
}
