/*
 * Groups the idols, channels and posts lists under their JSON keys in one response object.
 */
package com.dortetro.socplay.models

import com.google.gson.annotations.SerializedName

class Home(
    idols: List<Idol>,
    channels: List<Channel>, posts: List<Post>
) {
    @SerializedName("idols")
    var idols: List<Idol>
    @SerializedName("channels")
    var channels: List<Channel>
    @SerializedName("posts")
    var posts: List<Post>

    /**
     * The empty lists are replaced at once, so each field ends up as the very list passed in.
     */
    init {
        this.idols = ArrayList()
        this.channels = ArrayList()
        this.posts = ArrayList()
        this.idols = idols
        this.channels = channels
        this.posts = posts
    }

    companion object {
        val TAG_IDOLS = "idols"
        val TAG_CHANNELS = "channels"
        val TAG_POSTS = "posts"
    }
}
