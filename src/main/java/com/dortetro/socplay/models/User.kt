/*
 * Holds one user's profile and moves it between three forms: JSON fields read by Gson, the stored
 * preferences reached through an AdThrottle, and an Android Bundle or Parcel. The TAG_ constants
 * serve as the keys for both the preferences and the Bundle, so saveUser pairs with the AdThrottle
 * constructor, and toBundle pairs with the Bundle constructor. A stored id of -1 means that no
 * user is saved.
 */
package com.dortetro.socplay.models

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import ads.AdThrottle
import com.google.gson.annotations.SerializedName

open class User(
    @field:SerializedName("id") var id: Int,
    @field:SerializedName("username") var username: String,
    @field:SerializedName("fullname") var fullname: String,
    @field:SerializedName("email") var email: String,
    @field:SerializedName("phone") var phone: String,
    @field:SerializedName("banner") var banner: String,
    @field:SerializedName("avatar") var avatar: String,
    @field:SerializedName("gender") var gender: Boolean
) : Parcelable {
    /**
     * Named CREATOR so Android can rebuild a User from a Parcel, and it also holds the key names
     * and the helpers that work on the stored preferences.
     */
    companion object CREATOR : Parcelable.Creator<User> {
        val TAG_ID = "id"
        val TAG_USERNAME = "username"
        val TAG_FULLNAME = "fullname"
        val TAG_EMAIL = "email"
        val TAG_PHONE = "phone"
        val TAG_BANNER = "banner"
        val TAG_AVATAR = "avatar"
        val TAG_GENDER = "gender"

        /**
         * Clears all eight keys and commits at once, so later calls to getUserId return -1 and the
         * AdThrottle constructor keeps its defaults.
         */
        fun removeUser(shareUtils: AdThrottle) {
            shareUtils.editor.apply {
                remove(TAG_ID)
                remove(TAG_USERNAME)
                remove(TAG_FULLNAME)
                remove(TAG_EMAIL)
                remove(TAG_PHONE)
                remove(TAG_BANNER)
                remove(TAG_AVATAR)
                remove(TAG_GENDER)
                commit()
            }
        }

        /**
         * Returns -1 when no id was ever saved or it was removed, which is the same sentinel the
         * AdThrottle constructor checks.
         */
        fun getUserId(shareUtils: AdThrottle): Int {
            return shareUtils.prefs.getInt(TAG_ID, -1)
        }

        /**
         * Overwrites only the avatar key and leaves the other stored fields as they were.
         */
        fun setAvatar(avatar: String, shareUtils: AdThrottle) {
            shareUtils.editor.apply {
                putString(TAG_AVATAR, avatar)
                commit()
            }
        }

        /**
         * Like setAvatar, this writes only the banner key.
         */
        fun setBanner(banner: String, shareUtils: AdThrottle) {
            shareUtils.editor.apply {
                putString(TAG_BANNER, banner)
                commit()
            }
        }

        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }

    // Loads the stored user from preferences; keeps the defaults when none is stored.
    constructor(shareUtils: AdThrottle) : this(-1, "", "", "", "", "", "", true) {
        val prefs = shareUtils.prefs
        val savedId = prefs.getInt(TAG_ID, -1)
        // A saved id of -1 counts as no saved user, the same as a missing id.
        val user = if (savedId == -1) {
            null
        } else {
            // Each missing string key reads as "" and a missing gender reads as true, so a stored
            // id of 7 with no username still gives username "".
            User(
                savedId,
                prefs.getString(TAG_USERNAME, "").toString(),
                prefs.getString(TAG_FULLNAME, "").toString(),
                prefs.getString(TAG_EMAIL, "").toString(),
                prefs.getString(TAG_PHONE, "").toString(),
                prefs.getString(TAG_BANNER, "").toString(),
                prefs.getString(TAG_AVATAR, "").toString(),
                prefs.getBoolean(TAG_GENDER, true)
            )
        }
        // The fields of the temporary User are copied into this one, because a secondary
        // constructor cannot return a different instance.
        if (user != null) {
            this.id = user.id
            this.username = user.username
            this.fullname = user.fullname
            this.email = user.email
            this.phone = user.phone
            this.banner = user.banner
            this.avatar = user.avatar
            this.gender = user.gender
        }
    }

    /**
     * The reads follow the same order as writeToParcel: id, five strings in the order of the
     * constructor parameters, then gender.
     */
    @SuppressLint("NewApi")
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readString().toString(),
        parcel.readBoolean()
    )

    /**
     * Writes every field under the same keys that the AdThrottle constructor reads, then commits
     * synchronously.
     */
    open fun saveUser(shareUtils: AdThrottle) {
        shareUtils.editor.apply {
            putInt(TAG_ID, this@User.id)
            putString(TAG_USERNAME, username)
            putString(TAG_FULLNAME, fullname)
            putString(TAG_EMAIL, email)
            putString(TAG_PHONE, phone)
            putString(TAG_BANNER, banner)
            putString(TAG_AVATAR, avatar)
            putBoolean(TAG_GENDER, gender)

            commit()
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Uses the same keys that the Bundle constructor reads, so a User passed through a Bundle
     * comes back with equal fields.
     */
    open fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, this@User.id)
        bundle.putString(TAG_USERNAME, username)
        bundle.putString(TAG_FULLNAME, fullname)
        bundle.putString(TAG_EMAIL, email)
        bundle.putString(TAG_PHONE, phone)
        bundle.putString(TAG_BANNER, banner)
        bundle.putString(TAG_AVATAR, avatar)
        bundle.putBoolean(TAG_GENDER, gender)

        return bundle
    }

    constructor(bundle: Bundle) : this(
        -1, "", "", "", "",
        "", "", true
    ) {
        // getInt with no default gives 0 when the key is absent, not the -1 that the preferences
        // path uses.
        this.id = bundle.getInt(TAG_ID)
        this.username = bundle.getString(TAG_USERNAME, "")
        this.fullname = bundle.getString(TAG_FULLNAME, "")
        this.email = bundle.getString(TAG_EMAIL, "")
        this.phone = bundle.getString(TAG_PHONE, "")
        this.banner = bundle.getString(TAG_BANNER, "")
        this.avatar = bundle.getString(TAG_AVATAR, "")
        this.gender = bundle.getBoolean(TAG_GENDER, true)
    }

    /**
     * Any change to this write order must also be made in the Parcel constructor, or the fields
     * will be read into the wrong properties.
     */
    @SuppressLint("NewApi")
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(id)
        dest.writeString(username)
        dest.writeString(fullname)
        dest.writeString(email)
        dest.writeString(phone)
        dest.writeString(banner)
        dest.writeString(avatar)
        dest.writeBoolean(gender)
    }
}
