/*
 * Holds one channel entry, read from JSON through the SerializedName keys or rebuilt from a
 * Bundle, and writes itself back to a Bundle under the same TAG keys, so the two form a round
 * trip. The type field separates real channels (TYPE_CHANNEL) from header rows (TYPE_HEADER) that
 * processData inserts between category groups of a list. checkExists compares entries by channel
 * id together with category id.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import java.util.Calendar
import com.google.gson.annotations.SerializedName

class Channel {
    @SerializedName("id")
    var id: Int
    @SerializedName("category_id")
    var categoryId: Int
    @SerializedName("title")
    var title: String
    @SerializedName("desc")
    var desc: String
    @SerializedName("image")
    var image: String
    @SerializedName("category")
    var channelCategory: ChannelCategory?
    var type: Int

    /**
     * Bundle.getInt returns 0 for a missing key, so the -1 placeholders below are always
     * overwritten, and a missing category comes back as null.
     */
    constructor(bundle: Bundle) {
        id = -1
        categoryId = -1
        title = ""
        desc = ""
        image = ""
        type = TYPE_CHANNEL
        id = bundle.getInt(TAG_ID)
        categoryId = bundle.getInt(TAG_CATEGORY_ID)
        title = bundle.getString(TAG_TITLE, "")
        desc = bundle.getString(TAG_DESC, "")
        image = bundle.getString(TAG_IMAGE, "")
        channelCategory = bundle.getParcelable(TAG_CHANNEL_CATEGORY)
        type = bundle.getInt(TAG_TYPE)
    }

    constructor(
        id: Int,
        categoryId: Int,
        title: String,
        desc: String,
        image: String,
        channelCategory: ChannelCategory?,
        type: Int
    ) {
        this.id = id
        this.categoryId = categoryId
        this.title = title
        this.desc = desc
        this.image = image
        this.channelCategory = channelCategory
        this.type = type
    }

    /**
     * Writes every field under the keys the Bundle constructor reads, so the two must change
     * together.
     */
    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, id)
        bundle.putInt(TAG_CATEGORY_ID, categoryId)
        bundle.putString(TAG_TITLE, title)
        bundle.putString(TAG_DESC, desc)
        bundle.putString(TAG_IMAGE, image)
        bundle.putParcelable(TAG_CHANNEL_CATEGORY, channelCategory)
        bundle.putInt(TAG_TYPE, type)
        return bundle
    }

    companion object {
        val TYPE_CHANNEL = 0
        val TAG_ID = "id"
        val TAG_CATEGORY_ID = "category_id"
        val TAG_TITLE = "title"
        val TAG_DESC = "desc"
        val TAG_IMAGE = "image"
        val TAG_CHANNEL_CATEGORY = "category"
        val TAG_TYPE = "type"
        val TYPE_HEADER = 2
        /**
         * Skips null entries and entries without a category; the argument's channelCategory must
         * be non-null, since it is dereferenced with !!.
         */
        fun checkExists(listChannel: List<Channel?>, channel: Channel): Boolean {
            for (i in listChannel.indices) {
                if (listChannel[i] != null && listChannel[i]!!.channelCategory != null && listChannel[i]!!.id == channel.id && listChannel[i]!!.channelCategory!!
                        .id == channel.channelCategory!!.id
                ) {
                    return true
                }
            }
            return false
        }

        // Inserts a header entry before the first channel and wherever the category changes.
        fun processData(data: List<Channel>): List<Channel> {
            val result: MutableList<Channel> = ArrayList()
            if (data.size > 0) {
                var now = data[0]
                // The header id is the current time in milliseconds cut to Int, so headers made in
                // the same millisecond share an id.
                val id = Calendar.getInstance().timeInMillis.toInt()
                result.add(
                    Channel(
                        id,
                        data[0].channelCategory!!.id,
                        "",
                        "",
                        "",
                        data[0].channelCategory!!,
                        TYPE_HEADER
                    )
                )
                // Every channel must carry a category. Example: categories 1, 1, 2 give header 1,
                // channel, channel, header 2, channel; since now starts as data[0], the first pass
                // never adds a second header.
                var i = 0
                val size = data.size
                while (i < size) {
                    if (data[i].channelCategory!!.id != now.channelCategory!!.id) {
                        val id1 = Calendar.getInstance().timeInMillis.toInt()
                        result.add(
                            Channel(
                                id1,
                                data[i].channelCategory!!.id,
                                "",
                                "",
                                "",
                                data[i].channelCategory!!,
                                TYPE_HEADER
                            )
                        )
                    }
                    // Each item is compared with the one before it, not with the first, so a
                    // category that comes back later, as in 1, 2, 1, gets a new header each time.
                    now = data[i]
                    result.add(data[i])
                    i++
                }
            }
            return result
        }
    }
}
