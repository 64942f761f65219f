/*
 * Models one post, which may carry its author as a nested Idol, with the same JSON, Bundle and
 * Parcel conversions as Idol. The nested Idol travels as a Parcelable inside both the Bundle and
 * the Parcel, so Idol's own parcel code runs whenever a Post is packed or rebuilt. Two derived
 * properties decide how much of the text to show, and checkExists looks for a post with the same
 * id in a list.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class Post: Parcelable{
    @field:SerializedName("id")
    var id: Int = -1
    @field:SerializedName("idol_id")
    var idolId: Int = -1
    @field:SerializedName("content")
    var content: String = ""
    @field:SerializedName("thumb")
    var thumb: String = ""
    @field:SerializedName("media")
    var media: String = ""
    @field:SerializedName("is_video")
    var isVideo: Boolean = false
    @field:SerializedName("date")
    var date: Long = 0
    @field:SerializedName("number_comment")
    var numberComment: Int = 0
    @field:SerializedName("number_like")
    var numberLike: Int = 0
    @field:SerializedName("is_like")
    var isLike: Boolean = false
    /**
     * This field may be null; the Bundle and the Parcel both carry a null idol through and give
     * null back.
     */
    @field:SerializedName("idol")
    var idol: Idol? = null

    /**
     * Text longer than 200 characters is cut to its first 199 characters, indices 0 to 198. For
     * example, a 250-character post yields 199 characters, while a 200-character post is returned
     * whole.
     */
    val shortContent: String
        get() = if (content.length > 200) {
                    content.substring(0, 199)
                } else {
                    content
                }
    /**
     * This is true when the trimmed text is 200 characters or fewer, so leading and trailing
     * whitespace does not count; a 300-character post gives false.
     */
    val isShowFullContent: Boolean
        get() = if (content.trim().length > 200) {
                    false
                } else {
                    true
                }
    
    constructor(bundle: Bundle) {
        // A missing numeric key reads as 0 and a missing boolean as false, so an absent id becomes
        // 0 rather than -1; getParcelable returns null when no idol was stored.
        id = bundle.getInt(TAG_ID)
        idolId = bundle.getInt(TAG_IDOL_ID)
        content = bundle.getString(TAG_CONTENT, "")
        thumb = bundle.getString(TAG_THUMB, "")
        media = bundle.getString(TAG_MEDIA, "")
        isVideo = bundle.getBoolean(TAG_IS_VIDEO, false)
        date = bundle.getLong(TAG_DATE)
        numberComment = bundle.getInt(TAG_NUMBER_COMMENT)
        numberLike = bundle.getInt(TAG_NUMBER_LIKE)
        isLike = bundle.getBoolean(TAG_IS_LIKE)
        idol = bundle.getParcelable(TAG_IDOL)
    }

    constructor(id: Int, idolId: Int, content: String,
                thumb: String, media: String, isVideo: Boolean,
                date: Long, numberComment: Int,
                numberLike: Int, isLike: Boolean,
                idol: Idol?) {
        this.id = id
        this.idolId = idolId
        this.content = content
        this.thumb = thumb
        this.media = media
        this.isVideo = isVideo
        this.date = date
        this.numberComment = numberComment
        this.numberLike = numberLike
        this.isLike = isLike
        this.idol = idol
    }

    /**
     * The booleans travel as ints (1 or 0), since readBoolean and writeBoolean need API level 29.
     * Values are read in writeToParcel's order, and the nested Idol is loaded with Idol's class
     * loader.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readInt() != 0,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt() != 0,
        parcel.readParcelable(Idol.CREATOR::class.java.classLoader)
    ) {
    }

    /**
     * Every field, the nested idol included, goes under the key the Bundle constructor reads, so
     * the two round-trip.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, id)
        bundle.putInt(TAG_IDOL_ID, idolId)
        bundle.putString(TAG_CONTENT, content)
        bundle.putString(TAG_THUMB, thumb)
        bundle.putString(TAG_MEDIA, media)
        bundle.putBoolean(TAG_IS_VIDEO, isVideo)
        bundle.putLong(TAG_DATE, date)
        bundle.putInt(TAG_NUMBER_COMMENT, numberComment)
        bundle.putInt(TAG_NUMBER_LIKE, numberLike)
        bundle.putBoolean(TAG_IS_LIKE, isLike)
        bundle.putParcelable(TAG_IDOL, idol)
        return bundle
    }

    /**
     * The order of these writes is the contract with the Parcel constructor, so a field that is
     * added, removed or moved must change in both places.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(idolId)
        parcel.writeString(content)
        parcel.writeString(thumb)
        parcel.writeString(media)
        parcel.writeInt(if (isVideo) 1 else 0)
        parcel.writeLong(date)
        parcel.writeInt(numberComment)
        parcel.writeInt(numberLike)
        parcel.writeInt(if (isLike) 1 else 0)
        // writeParcelable records the idol's class name before its fields, and readParcelable uses
        // that name with the given class loader to find Idol's CREATOR.
        parcel.writeParcelable(idol, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Post> {
        val TAG_ID: String = "id"
        val TAG_IDOL_ID: String = "idol_id"
        val TAG_CONTENT: String = "content"
        val TAG_THUMB: String = "thumb"
        val TAG_MEDIA: String = "media"
        val TAG_IS_VIDEO: String = "is_video"
        val TAG_DATE: String = "date"
        val TAG_NUMBER_COMMENT: String = "number_comment"
        val TAG_NUMBER_LIKE: String = "number_like"
        val TAG_IS_LIKE: String = "is_like"
        val TAG_IDOL: String = "idol"


        override fun createFromParcel(parcel: Parcel): Post {
            return Post(parcel)
        }

        override fun newArray(size: Int): Array<Post?> {
            return arrayOfNulls(size)
        }

        /**
         * The scan runs through the list and compares ids only, skipping null entries, so a
         * different object with the same id counts as present. An empty list returns false.
         */
        fun checkExists(listPost: List<Post?>, post: Post): Boolean {
            for (i in 0 until listPost.size) {
                if (listPost[i] != null && listPost[i]!!.id == post.id) {
                    return true
                }
            }
            return false
        }
    }
}
