/*
 * Defines the Gson-mapped attendance settings response and makes its payload Parcelable so it can
 * be passed between Android components. Gson fills Data and its nested Period list from the JSON
 * keys given by @SerializedName, while writeToParcel and the Parcel constructor of each class
 * flatten and rebuild the same fields. Data hands each Period to Period.writeToParcel and
 * Period.CREATOR, and each WifiDataModel to its own writeToParcel and CREATOR, so the nested read
 * and write layouts must stay in step. Fields must be read in exactly the order they are written,
 * since a Parcel carries no field names.
 */
package com.renvaria.core.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.WifiDataModel

import org.norridor.net.base.BaseHttpResponse

/**
 * The wrapper itself does not implement Parcelable, so only its nested Data and Period objects can
 * be written to a Parcel.
 */
data class AttendanceInfoResponse(
        @SerializedName("data")
        var data: Data) : BaseHttpResponse() {

    data class Data(
            @SerializedName("attendanceRange")
            var attendanceRange: String?,
            @SerializedName("latitude")
            var latitude: String?,
            @SerializedName("longitude")
            var longitude: String?,
            @SerializedName("type")
            var type: String?,
            @SerializedName("value")
            var value: String?,
            @SerializedName("list")
            var list: MutableList<Period>?,
            @SerializedName("attendanceWifiList")
            var attendanceWifiList: ArrayList<WifiDataModel>?) : Parcelable {

        /**
         * Android uses this CREATOR to rebuild Data, and createFromParcel simply forwards to the
         * Parcel constructor below.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(attendanceRange)
            parcel.writeString(latitude)
            parcel.writeString(longitude)
            parcel.writeString(type)
            parcel.writeString(value)
            // Each list is written as a presence flag, then its size and items
            if (list == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                val tempList = list!!
                // A null list writes only 0, while an empty list writes 1 then 0, so the reader
                // can return null or an empty list as appropriate; for two periods the ints are 1,
                // 2, followed by each period's fields.
                parcel.writeInt(tempList.size)
                for (item in tempList) {
                    item.writeToParcel(parcel, 0)
                }
            }
            if (attendanceWifiList == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                val tempList = attendanceWifiList!!
                parcel.writeInt(tempList.size)
                for (item in tempList) {
                    item.writeToParcel(parcel, 0)
                }
            }
        }

        /**
         * Reads in the same order that writeToParcel writes: five strings, then the period list,
         * then the Wi-Fi list; adding or moving a field on only one side shifts every later read.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() != 0) {
                    val tempList: MutableList<Period>? = mutableListOf()
                    // The size int is read once when the range is built, and each item is then
                    // read in turn from the current parcel position.
                    for (i in 0 until parcel.readInt()) {
                        tempList?.add(Period.CREATOR.createFromParcel(parcel))
                    }
                    tempList
                } else {
                    null
                },
                if (parcel.readInt() != 0) {
                    val tempList: ArrayList<WifiDataModel>? = arrayListOf()
                    for (i in 0 until parcel.readInt()) {
                        tempList?.add(WifiDataModel.CREATOR.createFromParcel(parcel))
                    }
                    tempList
                } else {
                    null
                })
    }


    data class Period(@SerializedName("id")
                      var id: Long?,
                      @SerializedName("createDate")
                      var createDate: Long?,
                      @SerializedName("updateDate")
                      var updateDate: Long?,
                      @SerializedName("classesId")
                      var classesId: String?,
                      @SerializedName("workdayId")
                      var workdayId: String?,
                      @SerializedName("begin")
                      var begin: String?,
                      @SerializedName("end")
                      var end: String?) : Parcelable {

        companion object CREATOR : Parcelable.Creator<Period> {
            override fun createFromParcel(parcel: Parcel): Period {
                return Period(parcel)
            }

            override fun newArray(size: Int): Array<Period?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Nullable longs are written as a presence flag followed by the value
            if (id == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                // For id = 5 this writes 1 then 5L; a null id writes only 0, which the constructor
                // turns back into null.
                parcel.writeLong(id!!)
            }
            if (createDate == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(createDate!!)
            }
            if (updateDate == null) {
                parcel.writeInt(0)
            } else {
                parcel.writeInt(1)
                parcel.writeLong(updateDate!!)
            }
            // Strings need no flag because writeString records a null itself and readString
            // returns it.
            parcel.writeString(classesId)
            parcel.writeString(workdayId)
            parcel.writeString(begin)
            parcel.writeString(end)
        }

        /**
         * Each Long is present only if its flag int is non-zero, matching the flags written above,
         * so readInt must come before readLong.
         */
        constructor(parcel: Parcel) : this(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString())
    }
}
