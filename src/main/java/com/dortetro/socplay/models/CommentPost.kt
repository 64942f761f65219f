/*
 * Models one comment on a post, filled from JSON through its SerializedName keys or rebuilt from a
 * Bundle that toBundle writes under the same TAG keys. The nested user travels as a Parcelable
 * inside that Bundle. checkExists looks for a comment by id in a list.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import com.google.gson.annotations.SerializedName

class CommentPost {
    @SerializedName("id")
    var id: Int
    @SerializedName("post_id")
    var postId: Int
    @SerializedName("content")
    var content: String
    @SerializedName("date")
    var date: Long
    @SerializedName("user")
    var user: User?
    @SerializedName("number_like")
    var numberLike: Int
    @SerializedName(value = "is_like")
    var isLike: Boolean

    /**
     * A missing user key gives null, a missing like count 0 and a missing like flag false; missing
     * ints and the date become 0, so the -1 placeholders never remain.
     */
    constructor(bundle: Bundle) {
        id = -1
        postId = -1
        content = ""
        id = bundle.getInt(TAG_ID)
        postId = bundle.getInt(TAG_POST_ID)
        content = bundle.getString(TAG_CONTENT, "")
        date = bundle.getLong(TAG_DATE)
        user = bundle.getParcelable(TAG_USER)
        numberLike = bundle.getInt(TAG_NUMBER_LIKE, 0)
        isLike = bundle.getBoolean(TAG_IS_LIKE, false)
    }

    constructor(
        id: Int,
        postId: Int,
        content: String,
        date: Long,
        user: User?,
        numberLike: Int,
        isLike: Boolean
    ) {
        this.id = id
        this.postId = postId
        this.content = content
        this.date = date
        this.user = user
        this.numberLike = numberLike
        this.isLike = isLike
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, id)
        bundle.putInt(TAG_POST_ID, postId)
        bundle.putString(TAG_CONTENT, content)
        bundle.putLong(TAG_DATE, date)
        bundle.putParcelable(TAG_USER, user)
        bundle.putInt(TAG_NUMBER_LIKE, numberLike)
        bundle.putBoolean(TAG_IS_LIKE, isLike)
        return bundle
    }

    companion object {
        val TAG_ID = "id"
        val TAG_POST_ID = "post_id"
        val TAG_CONTENT = "content"
        val TAG_DATE = "date"
        val TAG_USER = "user"
        val TAG_NUMBER_LIKE = "number_like"
        val TAG_IS_LIKE = "is_like"
        /**
         * Matches on id only; null list entries are skipped, and a null commentPost never matches
         * because an Int compared with null is false.
         */
        fun checkExists(listCommentPost: List<CommentPost?>, commentPost: CommentPost?): Boolean {
            for (i in listCommentPost.indices) {
                if (listCommentPost[i] != null && listCommentPost[i]!!.id == commentPost?.id) {
                    return true
                }
            }
            return false
        }
    }
}
