/*
 * Two callbacks: open a post, or ask for more from currentIndex and currentLength.
 */
package listeners

import com.dortetro.socplay.models.Post

/**
 * Receives the taps and load-more requests of the user's action list.
 */
interface OnUserActionListener {
    fun onDetailPost(post: Post)
    fun onLoadMoreUserAction(currentIndex: Int, currentLength: Int)
}
