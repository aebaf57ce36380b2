/*
 * Holds attendance settings mapped from JSON by Gson through the @SerializedName keys on each
 * backing field. The three nested types (Workday, Times and Position) also implement Parcelable by
 * hand, so they can be passed through a Parcel. Each type's writeToParcel and its Parcel
 * constructor must handle the same fields in the same order, because a Parcel keeps no field
 * names. Nullable numbers and booleans use a presence int before the value, while strings rely on
 * Parcel's own null handling. The outer model is not Parcelable itself.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.renvaria.core.response.ContactsResponse

/**
 * Every constructor parameter has a default, so Kotlin also emits a parameterless constructor.
 * When that constructor builds the object, a missing JSON key keeps its default: no "remind" gives
 * remind = 10, no "phone" gives phone = true, and most other fields stay null or false. timeList
 * is a list of lists of Times, not a flat list.
 */
data class AttendanceSettingModel(
    @field:SerializedName("className") var className: String? = null,
    @get:JvmName("getComputer") @field:SerializedName("computer") var computer: Boolean? = false,
    @field:SerializedName("downRemind")
    var downRemind: Boolean? = false,
    @field:SerializedName("legal") var legal: Boolean? = null,
    @get:JvmName("getPhone") @field:SerializedName("phone") var phone: Boolean? = true,
    @field:SerializedName("positionArray") var positionArray: String? = null,
    @field:SerializedName("remind") var remind: Int = 10,
    @field:SerializedName("timeList") var timeList: ArrayList<List<Times>>? = null,
    @field:SerializedName("workdayList")
    var workdayList: List<Workday>? = null,
    // 补签权限
    @field:SerializedName("whetherMendSign")
    var whetherMendSign: Boolean? = null,
    @field:SerializedName("status")
    var status: Boolean? = null,
    @field:SerializedName("companyId") var companyId: Int? = null,
    @field:SerializedName("companyMemberInfoList") var companyMemberInfoList: ArrayList<ContactsResponse.Data>? = null,
    @field:SerializedName("createDate") var createDate: Long? = null,
    @field:SerializedName("id") var id: Long? = null,
    @field:SerializedName("mongodbId") var mongodbId: Any? = null,
    @field:SerializedName("updateDate") var updateDate: Long? = null,
    @field:SerializedName("wifiList") var wifiList: ArrayList<WifiDataModel>? = null,
    @get:JvmName("getWifiIds") @field:SerializedName("wifiIds") var wifiIds: ArrayList<Int>? = null
) {
    // This is declared in the class body rather than the constructor, so equals, hashCode,
    // toString, copy and componentN all ignore it. Two models that differ only here compare equal.
    var position: Position? = null
    // Like position, this is outside the data-class equality and copy. Nothing in this class
    // assigns it.
    var attendanceTimeStr: String? = null

    // The seven day flags have no defaults, so, unlike the outer class, Workday has no
    // parameterless constructor. Any direct call must pass all seven.
    data class Workday(
        @get:JvmName("getMon") @field:SerializedName("mon")
        var mon: Boolean?,
        @get:JvmName("getTue") @field:SerializedName("tue")
        var tue: Boolean?,
        @get:JvmName("getWed") @field:SerializedName("wed")
        var wed: Boolean?,
        @get:JvmName("getThu") @field:SerializedName("thu")
        var thu: Boolean?,
        @get:JvmName("getFri") @field:SerializedName("fri")
        var fri: Boolean?,
        @get:JvmName("getSat") @field:SerializedName("sat")
        var sat: Boolean?,
        @get:JvmName("getSun") @field:SerializedName("sun")
        var sun: Boolean?,
        @field:SerializedName("classesId")
        var classesId: Int? = null,
        @field:SerializedName("createDate")
        var createDate: Long? = null,
        @field:SerializedName("id")
        var id: Int? = null,
        @field:SerializedName("updateDate")
        var updateDate: Long? = null,
        @field:SerializedName("afterTime")
        var afterTime: Int? = 0,
        @field:SerializedName("beforeTime")
        var beforeTime: Int? = 0
    ) : Parcelable {
        /**
         * Reads the thirteen fields in the order writeToParcel wrote them. Each value is preceded
         * by a presence int, and the value itself is read only when that flag is nonzero. For
         * example, the ints 1,0 for mon give false, while a single 0 gives null and consumes no
         * second int. Booleans come back from ints 1 or 0.
         */
        constructor(parcel: Parcel) : this(
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() != 0 else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readLong() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            if (parcel.readInt() != 0) parcel.readInt() else null
        )

        /**
         * Writes 1 and then the value for each non-null field, or just 0 for a null one. For
         * example, mon = true and tue = null write 1,1,0. The !! is needed because Kotlin cannot
         * smart-cast a mutable property after a null check.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (mon != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (mon!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (tue != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (tue!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (wed != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (wed!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (thu != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (thu!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (fri != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (fri!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (sat != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (sat!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (sun != null) {
                parcel.writeInt(1)
                parcel.writeInt(if (sun!!) 1 else 0)
            } else {
                parcel.writeInt(0)
            }
            if (classesId != null) {
                parcel.writeInt(1)
                parcel.writeInt(classesId!!)
            } else {
                parcel.writeInt(0)
            }
            // createDate and updateDate go out as longs and every other numeric field as an int.
            // The constructor must call readLong at exactly these positions, or every later read
            // shifts.
            if (createDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(createDate!!)
            } else {
                parcel.writeInt(0)
            }
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeInt(id!!)
            } else {
                parcel.writeInt(0)
            }
            if (updateDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(updateDate!!)
            } else {
                parcel.writeInt(0)
            }
            if (afterTime != null) {
                parcel.writeInt(1)
                parcel.writeInt(afterTime!!)
            } else {
                parcel.writeInt(0)
            }
            if (beforeTime != null) {
                parcel.writeInt(1)
                parcel.writeInt(beforeTime!!)
            } else {
                parcel.writeInt(0)
            }
        }

        /**
         * Returns 0 because nothing written here is a file descriptor.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Naming the companion CREATOR gives Workday the static CREATOR field that Android looks
         * up when it rebuilds the object from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Workday> {
            override fun createFromParcel(parcel: Parcel): Workday {
                return Workday(parcel)
            }

            /**
             * Returns a null-filled array of the requested size, which the caller fills.
             */
            override fun newArray(size: Int): Array<Workday?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Holds one begin/end pair as plain strings; their format is not checked here.
    data class Times(
        // 开始时间
        @field:SerializedName("begin") var begin: String?,
        // 结束时间
        @field:SerializedName("end") var end: String?,
    ) : Parcelable {
        /**
         * readString returns null when null was written, so no presence flag is needed. The order
         * must stay begin then end.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        )

        /**
         * Writes begin then end, matching the Parcel constructor.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(begin)
            parcel.writeString(end)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Times> {
            override fun createFromParcel(parcel: Parcel): Times {
                return Times(parcel)
            }

            override fun newArray(size: Int): Array<Times?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Holds a location setting. The coordinates are kept as strings and never parsed here, and the
    // range is an Int.
    data class Position(
        // 地址
        @get:JvmName("getAddress") @field:SerializedName("address") var address: String? = null,
        // 范围
        @get:JvmName("getAttendanceRange") @field:SerializedName("attendanceRange") var attendanceRange: Int? = null,
        // 纬度
        @get:JvmName("getLatitude") @field:SerializedName("latitude") var latitude: String? = null,
        // 经度
        @get:JvmName("getLongitude") @field:SerializedName("longitude") var longitude: String? = null,
        // 名称
        @get:JvmName("getName") @field:SerializedName("name") var name: String? = null
    ) : Parcelable {
        /**
         * Only attendanceRange carries a presence flag, read between address and latitude. The
         * layout is address, flag, optional range, latitude, longitude, name.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        )

        /**
         * A range of 300 writes 1,300, and a null range writes only 0. The three strings after it
         * must stay in the same order the constructor reads them.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(address)
            if (attendanceRange != null) {
                parcel.writeInt(1)
                parcel.writeInt(attendanceRange!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(latitude)
            parcel.writeString(longitude)
            parcel.writeString(name)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * This serves as the static CREATOR that Android needs to rebuild a Position from a
         * Parcel.
         */
        companion object CREATOR : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel): Position {
                return Position(parcel)
            }

            override fun newArray(size: Int): Array<Position?> {
                return arrayOfNulls(size)
            }
        }
    }
}
