package com.dortetro.socplay.models

import json.JsonKeyName

/**
 * Every field comes from the JSON key in its JsonKeyName annotation. The constructor has no
 * defaults, so each value must be supplied.
 */
class ChannelServer {
    @JsonKeyName("id")
    var id: Int
    @JsonKeyName("channel_id")
    var channelId: Int
    @JsonKeyName("title")
    var title: String
    @JsonKeyName("link")
    var link: String
    @JsonKeyName("text_get")
    var textGet: String
    @JsonKeyName("char_split")
    var charSplit: String
    @JsonKeyName("char_replace")
    var charReplace: String
    @JsonKeyName("char_with_replace")
    var charWithReplace: String
    @JsonKeyName("is_direct")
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
     * These tags repeat the JsonKeyName strings above, so a renamed key must change in both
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
