/*
 * Gson parses the response's "data" object into Data, which holds a single attendance record made
 * of an optional count and string fields. Data also implements Parcelable. writeToParcel flattens
 * it, and the Parcel constructor, reached through CREATOR, rebuilds it. Both sides must handle the
 * fields in the same order, because a Parcel is read back strictly in sequence.
 */
package com.renvaria.core.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

data class AttendanceStatusResponse(
    @SerializedName("data")
    var data: Data
): BaseHttpResponse() {

    /**
     * Every field is nullable because Gson leaves a property null when its key is missing from the
     * JSON.
     */
    data class Data(
        @SerializedName("allTimes")
        var allTimes: Int?,
        @SerializedName("attendanceDate")
        var attendanceDate: String?,
        @SerializedName("companyId")
        var companyId: String?,
        @SerializedName("createDate")
        var createDate: String?,
        @SerializedName("id")
        var id: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("nextType")
        var nextType: String?,
        @SerializedName("signResult")
        var signResult: String?,
        @SerializedName("status")
        var status: String?,
        @SerializedName("time")
        var time: String?,
        @SerializedName("userId")
        var userId: String?,
        @SerializedName("signTime")
        var signTime: String?
    ) : Parcelable {
        // allTimes is preceded by a presence flag (1 = value follows, 0 = null)
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // The property is copied into a local val so that Kotlin can smart-cast it to a
            // non-null Int, which it cannot do on a mutable var property.
            val allTimes = allTimes
            if (allTimes != null) {
                parcel.writeInt(1)
                parcel.writeInt(allTimes)
            } else {
                parcel.writeInt(0)
            }
            // These writes must stay in the same order as the readString calls in the Parcel
            // constructor. Adding, removing or reordering a field on only one side would shift
            // every later value into the wrong property.
            parcel.writeString(attendanceDate)
            parcel.writeString(companyId)
            parcel.writeString(createDate)
            parcel.writeString(id)
            parcel.writeString(name)
            parcel.writeString(nextType)
            parcel.writeString(signResult)
            parcel.writeString(status)
            parcel.writeString(time)
            parcel.writeString(userId)
            parcel.writeString(signTime)
        }

        /**
         * Zero means the parcel holds no file descriptors, and only strings and ints are written.
         */
        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    return Data(parcel)
                }

                override fun newArray(size: Int): Array<Data?> {
                    // The array starts out filled with nulls, and the caller fills its slots.
                    return arrayOfNulls(size)
                }
            }
        }
    }

}
