/*
 * Carries a category id and name either as a Bundle, through toBundle and the Bundle constructor,
 * or as a Parcelable, as when Channel stores it inside its own Bundle.
 */
package com.dortetro.socplay.models

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class ChannelCategory : Parcelable {
    @SerializedName("id")
    var id: Int

    @SerializedName("name")
    var name: String

    /**
     * Naming the companion CREATOR makes it the Parcelable.Creator the platform looks up when
     * unparceling.
     */
    companion object CREATOR : Parcelable.Creator<ChannelCategory> {
        val TAG_ID = "id"
        val TAG_NAME = "name"

        override fun createFromParcel(parcel: Parcel): ChannelCategory {
            return ChannelCategory(parcel)
        }

        override fun newArray(size: Int): Array<ChannelCategory?> {
            return arrayOfNulls(size)
        }
    }

    constructor(bundle: Bundle) {
        id = -1
        name = ""
        id = bundle.getInt(TAG_ID)
        name = bundle.getString(TAG_NAME, "")
    }

    constructor(id: Int, name: String) {
        this.id = id
        this.name = name
    }

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString().toString()
    )


    fun toBundle(): Bundle {
        val bundle = Bundle()
        bundle.putInt(TAG_ID, id)
        bundle.putString(TAG_NAME, name)
        return bundle
    }

    /**
     * Field order must match the Parcel constructor: the int id first, then the name.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
    }

    override fun describeContents(): Int {
        return 0
    }


}
