/*
 * Describes one Wi-Fi network, by name and MAC address with an optional id, for Gson JSON and for
 * Android Parcel transfer. The constructor that reads a Parcel and writeToParcel must keep the
 * same order: name, MAC, presence flag, id.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class WifiDataModel(
    @SerializedName("name")
    var name: String,
    @SerializedName("mac")
    var MAC: String,
    @SerializedName("id")
    var id: Int? = null): Parcelable {

    /**
     * These body properties are outside the data-class constructor, so equals, copy and the Parcel
     * exclude them, and they read false again after unparcelling.
     */
    var isConnected: Boolean = false
    var isChecked: Boolean = false
    var isSelected: Boolean = false

    // The id is preceded by a presence flag: 1 when set, 0 when null.
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,parcel.readString()!!,if (parcel.readInt() != 0) parcel.readInt() else null
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(MAC)
        // A local copy lets the nullable var be smart-cast to Int.
        val id = id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeInt(id)
        } else {
            parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WifiDataModel> {
        override fun createFromParcel(parcel: Parcel): WifiDataModel {
            return WifiDataModel(parcel)
        }

        override fun newArray(size: Int): Array<WifiDataModel?> {
            return arrayOfNulls(size)
        }
    }
}
