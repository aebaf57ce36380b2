/*
 * Carries an avatar, id, manager and name that Gson reads from JSON. As a Parcelable, it can be
 * written to and rebuilt from an Android Parcel.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class OwnerModle(
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("manager")
        var manager: String?,
        @SerializedName("name")
        var name: String?

): Parcelable {
        /**
         * Reads fields in the same order writeToParcel writes them; changing one order without the
         * other puts values into the wrong properties.
         */
        constructor(source: Parcel) : this(
                source.readString(),
                source.readValue(Int::class.java.classLoader) as Int?,
                source.readString(),
                source.readString()
        )

        override fun describeContents() = 0

        override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
                writeString(avatar)
                writeValue(id)
                writeString(manager)
                writeString(name)
        }

        companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<OwnerModle> = object : Parcelable.Creator<OwnerModle> {
                        override fun createFromParcel(source: Parcel): OwnerModle = OwnerModle(source)
                        override fun newArray(size: Int): Array<OwnerModle?> = arrayOfNulls(size)
                }
        }
}
