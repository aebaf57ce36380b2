/*
 * Carries a user's avatar, id, user name and name, filled by Gson from the matching JSON keys, and
 * lets the object pass between Android components as a Parcelable.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class SimpleUserInfoModel(@SerializedName("avatar")
                               var avatar: String?,
                               @SerializedName("id")
                               var id: Long?,
                               @SerializedName("userName")
                               var userName: String?,
                               @SerializedName("name")
                               var name: String?): Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes avatar, id, userName and name in this fixed order. createFromParcel reads them back
     * in the same order, so both must change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.let {
            it.writeString(avatar)
            // a leading 1/0 marks whether the id follows
            id?.run {
                it.writeInt(1)
                it.writeLong(this)
            }?:kotlin.run {
                it.writeInt(0)
            }
            it.writeString(userName)
            it.writeString(name)
        }
    }

    class Creator : Parcelable.Creator<SimpleUserInfoModel> {
        override fun createFromParcel(parcel: Parcel): SimpleUserInfoModel {
            // Reads in the same order that writeToParcel writes. A flag of 0 gives a null id, so a
            // null id stays null after the round trip instead of becoming 0.
            return SimpleUserInfoModel(
                    parcel.readString(),
                    if(parcel.readInt() == 0) null else parcel.readLong(),
                    parcel.readString(),
                    parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<SimpleUserInfoModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField makes CREATOR a plain static field, which Android looks up by name when
         * unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<SimpleUserInfoModel> = Creator()
    }
}
