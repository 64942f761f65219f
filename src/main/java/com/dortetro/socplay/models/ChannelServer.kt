package com.dortetro.socplay.models

import com.google.gson.annotations.SerializedName

/**
 * Every field comes from the JSON key in its SerializedName annotation. The constructor has no
 * defaults, so each value must be supplied.
 */
class ChannelServer {
    @SerializedName("id")
    var id: Int
    @SerializedName("channel_id")
    var channelId: Int
    @SerializedName("title")
    var title: String
    @SerializedName("link")
    var link: String
    @SerializedName("text_get")
    var textGet: String
    @SerializedName("char_split")
    var charSplit: String
    @SerializedName("char_replace")
    var charReplace: String
    @SerializedName("char_with_replace")
    var charWithReplace: String
    @SerializedName("is_direct")
    var isDirect: Boolean

    constructor(
        id: Int,
        channelId: Int,
        title: String,
        link: String,
        textGet: String,
        charSplit: String,
        charReplace: String,
        charWithReplace: String,
        isDirect: Boolean
    ) {
        this.id = id
        this.channelId = channelId
        this.title = title
        this.link = link
        this.textGet = textGet
        this.charSplit = charSplit
        this.charReplace = charReplace
        this.charWithReplace = charWithReplace
        this.isDirect = isDirect
    }

    /**
     * These tags repeat the SerializedName strings above, so a renamed key must change in both
     * places.
     */
    companion object {
        val TAG_ID = "id"
        val TAG_CHANNEL_ID = "channel_id"
        val TAG_TITLE = "title"
        val TAG_LINK = "link"
        val TAG_TEXT_GET = "text_get"
        val TAG_CHAR_SPLIT = "char_split"
        val TAG_CHAR_REPLACE = "char_replace"
        val TAG_CHAR_WITH_REPLACE = "char_with_replace"
        val TAG_IS_DIRECT = "is_direct"
    }
}
