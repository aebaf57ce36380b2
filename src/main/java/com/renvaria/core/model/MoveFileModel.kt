/*
 * Describes moving folders and files into a destination folder, sent as JSON via Gson and passed
 * between Android components as a Parcelable. writeToParcel and createFromParcel must keep the
 * same field order: destDir, rootParentId, dirs, then files.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class MoveFileModel(
    @SerializedName("destDir")
    var destDir: Long?,
    @SerializedName("rootParentId")
    var rootParentId: Long?,
    @SerializedName("dirs")
    var dirs: List<Long>,
    @SerializedName("files")
    var files: List<Long>
) : Parcelable {

    /**
     * Each nullable long is written as a presence flag: 1 then the value, or just 0. For example,
     * destDir 42 writes 1, 42, while null writes only 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        destDir?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        rootParentId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
        // The size comes before the entries, so the reader knows how many flag/value pairs follow;
        // an empty list writes just 0.
        parcel.writeInt(dirs.size)
        dirs.forEach {
            it?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
        }
        parcel.writeInt(files.size)
        files.forEach {
            it?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MoveFileModel> {
        override fun createFromParcel(parcel: Parcel): MoveFileModel {
            // A nonzero flag means a long follows, and zero means null, matching writeToParcel.
            val destDir = if (parcel.readInt() != 0) parcel.readLong() else null
            val rootParentId = if (parcel.readInt() != 0) parcel.readLong() else null
            val dirsSize = parcel.readInt()
            val dirs = ArrayList<Long?>(dirsSize)
            repeat(dirsSize) {
                dirs.add(if (parcel.readInt() != 0) parcel.readLong() else null)
            }
            val filesSize = parcel.readInt()
            val files = ArrayList<Long?>(filesSize)
            repeat(filesSize) {
                files.add(if (parcel.readInt() != 0) parcel.readLong() else null)
            }
            // Null entries are kept as written, so the lists are passed on unchanged
            @Suppress("UNCHECKED_CAST")
            return MoveFileModel(destDir, rootParentId, dirs as List<Long>, files as List<Long>)
        }

        override fun newArray(size: Int): Array<MoveFileModel?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MoveFileModel> = Creator()
    }
}
