/*
 * Callbacks a post list raises to open a post or an idol, page, like or dislike, use the more
 * button, and sign in.
 */
package listeners

import com.dortetro.socplay.models.Idol
import com.dortetro.socplay.models.Post

/**
 * Receives the taps and load-more requests of a post list.
 */
interface OnPostListener {
    fun onDetailPost(post: Post)
    /**
     * idol may be null, so implementations must handle a post without one.
     */
    fun onDetailIdol(idol: Idol?)
    fun onMorePost(post: Post)
    fun onLoadMorePost(pageIndex: Int, pageSize: Int)
    fun onLikePost(post: Post)
    fun onDislikePost(post: Post)
    fun onLogin()
}
