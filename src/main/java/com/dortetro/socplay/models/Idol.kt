/*
 * Holds an idol's profile and converts it between three forms: JSON through Gson and the field
 * annotations, a Bundle through toBundle and the Bundle constructor, and a Parcel through
 * writeToParcel and the Parcel constructor. The TAG keys repeat the JSON names, so the Bundle and
 * JSON forms use matching keys.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

open class Idol: Parcelable {
    @field:SerializedName("id")
    var id: Int = -1
    @field:SerializedName("name")
    var name: String = ""
    @field:SerializedName("nickname")
    var nickname: String = ""
    @field:SerializedName("avatar")
    var avatar: String = ""
    @field:SerializedName("info")
    var info: String = ""
    @field:SerializedName("banner")
    var banner: String = ""

    constructor(bundle: Bundle) {
        // getInt yields 0, not the -1 default above, when the bundle has no id; each string read
        // falls back to an empty string when its key is missing.
        id = bundle.getInt(TAG_ID)
        name = bundle.getString(TAG_NAME, "")
        nickname = bundle.getString(TAG_NICKNAME, "")
        avatar = bundle.getString(TAG_AVATAR, "")
        info = bundle.getString(TAG_INFO, "")
        banner = bundle.getString(TAG_BANNER, "")
    }

    constructor(id: Int, name: String, nickname: String,
                avatar: String, info: String, banner: String) {
        this.id = id
        this.name = name
        this.nickname = nickname
        this.avatar = avatar
        this.info = info
        this.banner = banner
    }

    /**
     * Delegates to the all-field constructor, reading values in the order writeToParcel wrote
     * them: the id first, then the five strings.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString()
    ) {
    }

    open fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, id)
        bundle.putString(TAG_NAME, name)
        bundle.putString(TAG_NICKNAME, nickname)
        bundle.putString(TAG_AVATAR, avatar)
        bundle.putString(TAG_INFO, info)
        bundle.putString(TAG_BANNER, banner)
        return bundle
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(info)
        parcel.writeString(banner)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR exposes it as the static CREATOR field that Android looks up to
     * rebuild a parcelled Idol.
     */
    companion object CREATOR : Parcelable.Creator<Idol> {
        val TAG_ID: String = "id"
        val TAG_NAME: String = "name"
        val TAG_NICKNAME: String = "nickname"
        val TAG_AVATAR: String = "avatar"
        val TAG_INFO: String = "info"
        val TAG_BANNER: String = "banner"

        override fun createFromParcel(parcel: Parcel): Idol {
            return Idol(parcel)
        }

        override fun newArray(size: Int): Array<Idol?> {
            return arrayOfNulls(size)
        }
    }
}
