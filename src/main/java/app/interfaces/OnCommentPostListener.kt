/*
 * Callback contract a comment list calls for sign-in, paging, likes, taps and edits.
 */
package app.interfaces

import com.dortetro.socplay.models.CommentPost

/**
 * Receives the taps and load-more requests of a comment list.
 */
interface OnCommentPostListener {
    fun onLogin()
    fun onLoadMore()
    fun onLikeComment(commentPost: CommentPost)
    fun onDislikeComment(commentPost: CommentPost)
    fun onCommentClick(commentPost: CommentPost)
    /**
     * Has an empty default, so listeners that offer no editing need not override it.
     */
    fun onEditComment(commentPost: CommentPost) {}
}
