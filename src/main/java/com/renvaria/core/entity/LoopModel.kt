/*
 * Holds a repeat rule read from JSON and passes it between Android components as a Parcelable.
 * writeToParcel and createFromParcel must share field order and presence flags, or every later
 * field is misread.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class LoopModel(
        @SerializedName("type")
        var type: Int?,
        @SerializedName("customType")
        var customType: Int?,
        @SerializedName("info")
        var info: ArrayList<Int>?,
        @SerializedName("interval")
        var interval: String? = null
) : Parcelable {

    /**
     * Maps type codes 0–6 to Chinese labels, from no repeat through custom; null or any other code
     * gives the unknown label.
     */
    fun getTypeString() = when (type) {
        0 -> "不重复"
        1 -> "每天"
        2 -> "每周"
        3 -> "每月"
        4 -> "每年"
        5 -> "工作日"
        6 -> "自定义"
        else -> "未知"
    }

    override fun describeContents() = 0

    /**
     * For each nullable Int, writes 1 and then the value, or a lone 0 for null.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            type?.let {
                writeInt(1); writeInt(it)
            } ?: writeInt(0)
            customType?.let {
                writeInt(1); writeInt(it)
            } ?: writeInt(0)
            // A list is written as flag, size, then elements, so [1, 3] becomes 1, 2, 1, 3.
            info?.let {
                writeInt(1)
                writeInt(it.size)
                it.forEach {
                    writeInt(it)
                }
            } ?: writeInt(0)
            // writeString encodes null itself, so interval needs no flag.
            writeString(interval)
        }
    }

    class Creator : Parcelable.Creator<LoopModel> {
        override fun createFromParcel(parcel: Parcel): LoopModel {
            // Each nullable field is preceded by a presence flag (0 = null)
            val type = if (parcel.readInt() != 0) parcel.readInt() else null
            val customType = if (parcel.readInt() != 0) parcel.readInt() else null
            var info: ArrayList<Int>? = null
            if (parcel.readInt() != 0) {
                // A size of 0 gives an empty list, not null.
                var size = parcel.readInt()
                info = ArrayList(size)
                while (size != 0) {
                    info.add(parcel.readInt())
                    size--
                }
            }
            val interval = parcel.readString()
            return LoopModel(type, customType, info, interval)
        }

        override fun newArray(size: Int): Array<LoopModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which the Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<LoopModel> = Creator()
    }
}
