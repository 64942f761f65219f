/*
 * Starts paging on DetailIdolActivity. When the scroll view's last child ends exactly at the
 * visible bottom, and the post adapter exists and is neither loading nor finished, it calls
 * onLoadMorePost and marks the adapter as loading.
 */
package app.listeners

import android.view.View
import android.view.ViewTreeObserver
import com.dortetro.socplay.DetailIdolActivity

class IdolScrollListener(private val activity: DetailIdolActivity) : ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        val viewAtEnd: View =
            activity.layoutScrollView.getChildAt(activity.layoutScrollView.childCount - 1)

        val screenHeight: Int = activity.layoutScrollView.height + activity.layoutScrollView.scrollY
        // the end of the scroll view is reached: ask for the next page
        if (viewAtEnd.bottom - screenHeight == 0) {
            if (activity.postAdapter != null && !activity.postAdapter!!.loading && !activity.postAdapter!!.finished) {
                // The arguments are index and index * 15, so index 3 passes 3 and 45.
                if (activity.postAdapter!!.onPostListener != null) activity.postAdapter!!.onPostListener!!.onLoadMorePost(activity.postAdapter!!.index,
                    activity.postAdapter!!.index * 15
                )
                activity.postAdapter!!.loading = true
            }
        }
    }
}
