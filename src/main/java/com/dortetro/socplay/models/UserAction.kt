/*
 * Records one user action, such as a like or a comment, on an optional post along with a numeric
 * time. It can be filled from Gson JSON or copied to and from a Bundle under the TAG_ keys.
 * checkExists finds duplicates by id only.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import com.google.gson.annotations.SerializedName

class UserAction(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("user_id") var userId: Int,
    @field:SerializedName("action") var action: String,
    @field:SerializedName("post") var post: Post?,
    @field:SerializedName("time") var time: Long
) {
    companion object {
        val TAG_ID = "id"
        val TAG_USER_ID = "user_id"
        val TAG_ACTION = "action"
        val TAG_POST = "post"
        val TAG_TIME = "time"

        val ACTION_LIKE = "ACTION_LIKE"
        val ACTION_COMMENT = "ACTION_COMMENT"

        /**
         * A linear scan that skips null entries and compares only id, so two actions with the same
         * id but different action types count as the same.
         */
        fun checkExists(listAction: List<UserAction?>, userAction: UserAction): Boolean {
            for (action: UserAction? in listAction) {
                if (action != null && action.id == userAction.id)
                    return true
            }

            return false
        }
    }

    /**
     * Starts from placeholder values that the bundle then overwrites. A missing action falls back
     * to ACTION_LIKE, and a missing id, userId or time reads as 0.
     */
    constructor(bundle: Bundle) : this(
        -1, -1,
        ACTION_LIKE, null, 0
    ) {
        this.id = bundle.getInt(TAG_ID)
        this.userId = bundle.getInt(TAG_USER_ID)
        this.action = bundle.getString(TAG_ACTION, ACTION_LIKE)
        // Reads back the Post that toBundle stored with putParcelable, and gives null when none
        // was stored.
        this.post = bundle.getParcelable(TAG_POST)
        this.time = bundle.getLong(TAG_TIME)
    }

    fun toBundle(): Bundle {
        val bundle = Bundle()

        bundle.putInt(TAG_ID, id)
        bundle.putInt(TAG_USER_ID, userId)
        bundle.putString(TAG_ACTION, action)
        bundle.putParcelable(TAG_POST, post)
        bundle.putLong(TAG_TIME, time)

        return bundle
    }
}
