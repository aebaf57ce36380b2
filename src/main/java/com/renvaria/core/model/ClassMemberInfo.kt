/*
 * Carries one nullable user id, mapped by Gson from "userId" and passed between Android components
 * as a Parcelable, written as a presence flag followed by the value.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class ClassMemberInfo(
    @SerializedName("userId")
    var userId: Long?
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ClassMemberInfo> {
            override fun createFromParcel(parcel: Parcel): ClassMemberInfo {
                return ClassMemberInfo(
                    if (parcel.readInt() != 0) {
                        parcel.readLong()
                    } else {
                        null
                    }

                )
            }

            override fun newArray(size: Int): Array<ClassMemberInfo?> {
                return arrayOfNulls(size)
            }
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        if (userId != null) {
            parcel.writeInt(1)
            parcel.writeLong(userId!!)
        }else{
            parcel.writeInt(0)
        }
    }
}
