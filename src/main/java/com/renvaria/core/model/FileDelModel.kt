/*
 * Carries a Gson-mapped record of ids: keyId, type, rootParentId, and lists of dirs and files ids.
 * It can be passed between Android components through a Parcel. writeToParcel writes the fields in
 * a fixed order and puts an int flag of 1 or 0 before each nullable value. The Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class FileDelModel(
    @SerializedName("keyId")
    var keyId: Long?,

    @SerializedName("type")
    var type: String?,

    @SerializedName("rootParentId")
    var rootParentId: Long?,

    @SerializedName("dirs")
    var dirs: List<Long?>? = arrayListOf(),

    @SerializedName("files")

    var files: List<Long?>? = arrayListOf()
) : Parcelable {
    /**
     * Reads must match writeToParcel field for field; a changed order or a skipped flag read would
     * shift every later value.
     */
    constructor(parcel: Parcel)
            : this(
        if (parcel.readInt() != 0) parcel.readLong() else null,
        parcel.readString(),
        if (parcel.readInt() != 0) parcel.readLong() else null,
        if (parcel.readInt() != 0) ArrayList<Long?>().apply {
            // A list is stored as flag 1, then its size, then a flag and a long for each element;
            // for example, [5, null] is written as 1, 2, 1, 5, 0.
            val size = parcel.readInt()
            var i = size
            while (i != 0) {
                add(if (parcel.readInt() != 0) parcel.readLong() else null)
                i--
            }
        } else null,
        if (parcel.readInt() != 0) ArrayList<Long?>().apply {
            val size = parcel.readInt()
            var i = size
            while (i != 0) {
                add(if (parcel.readInt() != 0) parcel.readLong() else null)
                i--
            }
        } else null,
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // A null keyId writes only the 0 flag, so the reader skips the long.
        keyId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        parcel.writeString(type)
        rootParentId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        dirs?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { item ->
                item?.let {
                    parcel.writeInt(1)
                    parcel.writeLong(it)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)
        files?.let { list ->
            parcel.writeInt(1)
            parcel.writeInt(list.size)
            list.forEach { item ->
                item?.let {
                    parcel.writeInt(1)
                    parcel.writeLong(it)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR provides the static field that Android's Parcelable lookup
     * requires.
     */
    companion object CREATOR : Parcelable.Creator<FileDelModel> {
        override fun createFromParcel(parcel: Parcel): FileDelModel {
            return FileDelModel(parcel)
        }

        override fun newArray(size: Int): Array<FileDelModel?> {
            return arrayOfNulls(size)
        }
    }
}
