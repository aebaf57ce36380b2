/*
 * Holds a folder listing parsed from JSON through Gson's @SerializedName keys, and lets each part
 * travel between Android components as a Parcelable. FilesAndFolders wraps one Data, which holds
 * nullable lists of Dir and File entries. Data writes those entries by calling each entry's
 * writeToParcel and rebuilds them through each type's CREATOR. Every writeToParcel puts fields in
 * a fixed order, with an int flag of 1 or 0 before each nullable number, and its Creator must read
 * them back in that same order. Data.list and File's two formatted strings are built on first read
 * and then cached.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import org.norridor.common.util.Formatter
import org.norridor.net.base.BaseNetworkRequest

/**
 * Response wrapper whose data property is nullable, so callers must check it before reaching the
 * lists.
 */
data class FilesAndFolders(
    @SerializedName("data") var data: Data?,
) : BaseNetworkRequest() {

    /**
     * One folder's contents: its subfolders, its files, and its own id and name. Only the four
     * constructor properties are parcelled, so list is rebuilt from them after unparcelling.
     */
    data class Data(
        @SerializedName("dirs") var dirs: List<Dir?>?,
        @SerializedName("files") var files: List<File?>?,
        @SerializedName("id") var id: Long?,
        @SerializedName("name") var name: String?,
    ) : Parcelable {

        // Built on first access: all dirs first, then all files.
        var list: ArrayList<Any?>? = null
            get() {
                // Built only once, so later changes to dirs or files are not reflected. Setting
                // list back to null makes the next read rebuild it.
                if (field == null) {
                    field = arrayListOf<Any?>()
                    // A null dirs or files list adds nothing, so with both null the result is an
                    // empty list, never null. Example: dirs [a, b] and files [c] give [a, b, c],
                    // and null entries inside either list are kept in place.
                    dirs?.forEach {
                        field?.add(it)
                    }
                    files?.forEach {
                        field?.add(it)
                    }
                }
                return field
            }

        /**
         * 0 means no file descriptors are written into the parcel; the same holds for the other
         * three types.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Layout: dirs block, files block, flagged id, then name. A list block is a single 0 for a
         * null list, or 1 and the count followed by each element, where an element is 0 for null
         * or 1 followed by its own fields. Example: dirs [d, null] writes 1, 2, 1, d's fields, 0.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (dirs != null) {
                parcel.writeInt(1)
                parcel.writeInt(dirs!!.size)
                for (dirsItem in dirs!!) {
                    if (dirsItem != null) {
                        parcel.writeInt(1)
                        // The Dir's fields go inline rather than as a separately marked
                        // parcelable, so the reader must call Dir.CREATOR directly, as
                        // createFromParcel does.
                        dirsItem.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            } else {
                parcel.writeInt(0)
            }
            if (files != null) {
                parcel.writeInt(1)
                parcel.writeInt(files!!.size)
                for (filesItem in files!!) {
                    if (filesItem != null) {
                        parcel.writeInt(1)
                        filesItem.writeToParcel(parcel, 0)
                    } else {
                        parcel.writeInt(0)
                    }
                }
            } else {
                parcel.writeInt(0)
            }
            // The flag lets a null id survive the round trip, since writeLong has no null form.
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeLong(id!!)
            } else {
                parcel.writeInt(0)
            }
            // writeString carries null itself, so strings need no flag here or in the other types.
            parcel.writeString(name)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = Creator()
        }

        class Creator : Parcelable.Creator<Data> {
            /**
             * Mirrors writeToParcel. Kotlin evaluates constructor arguments left to right, so each
             * read consumes the next value in the order it was written.
             */
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(
                    if (parcel.readInt() != 0) {
                    // The count read here presizes the ArrayList and, through the shadowing var
                    // below, also counts down the elements still to read.
                    val size = parcel.readInt()
                    ArrayList<Dir?>(size).apply {
                        var size = size
                        // A count of 0 reads no elements and yields an empty list, which differs
                        // from the null list produced when the leading flag is 0.
                        while (size != 0) {
                            add(
                                if (parcel.readInt() != 0) {
                                // Each element has its own flag, so null entries come back as null
                                // at the same position.
                                Dir.CREATOR.createFromParcel(parcel)
                            } else {
                                null
                            }
                            )
                            size--
                        }
                    }
                } else {
                    null
                },
                    if (parcel.readInt() != 0) {
                    val size = parcel.readInt()
                    ArrayList<File?>(size).apply {
                        var size = size
                        while (size != 0) {
                            add(
                                if (parcel.readInt() != 0) {
                                File.CREATOR.createFromParcel(parcel)
                            } else {
                                null
                            }
                            )
                            size--
                        }
                    }
                } else {
                    null
                },
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString()
                )
            }

            /**
             * Returns an array of the given length filled with null, for a Parcel reading an array
             * of Data; the other newArray methods do the same for their types.
             */
            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One subfolder entry. select is not a JSON key but sits in the constructor, so it is
     * parcelled, carried by copy() and counted in equals and hashCode.
     */
    data class Dir(
        @SerializedName("id") var id: Long?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("updateDate") var updateDate: Long?,
        @SerializedName("name") var name: String?,
        @SerializedName("parentId") var parentId: Int?,
        @SerializedName("type") var type: String?,
        @SerializedName("keyId") var keyId: Long?,
        @SerializedName("adminId") var adminId: Long?,
        @SerializedName("adminAvatar") var adminAvatar: String?,
        @SerializedName("adminName") var adminName: String?,
        @SerializedName("powerType") var powerType: Int?,
        var select: Boolean = false
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Order: id, createDate, updateDate, name, parentId, type, keyId, adminId, adminAvatar,
         * adminName, powerType, select. createFromParcel must read them the same way.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeLong(id!!)
            } else {
                parcel.writeInt(0)
            }
            if (createDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(createDate!!)
            } else {
                parcel.writeInt(0)
            }
            if (updateDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(updateDate!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(name)
            if (parentId != null) {
                parcel.writeInt(1)
                // parentId is an Int, unlike the Long ids, so it is written with writeInt and read
                // back with readInt. Changing its type means changing both sides.
                parcel.writeInt(parentId!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(type)
            if (keyId != null) {
                parcel.writeInt(1)
                parcel.writeLong(keyId!!)
            } else {
                parcel.writeInt(0)
            }
            if (adminId != null) {
                parcel.writeInt(1)
                parcel.writeLong(adminId!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(adminAvatar)
            parcel.writeString(adminName)
            if (powerType != null) {
                parcel.writeInt(1)
                parcel.writeInt(powerType!!)
            } else {
                parcel.writeInt(0)
            }
            // select has no null case, so it is stored as a bare int, 1 for true and 0 for false.
            parcel.writeInt(if (select) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Dir> = Creator()
        }

        class Creator : Parcelable.Creator<Dir> {
            override fun createFromParcel(parcel: Parcel): Dir {
                // Arguments follow the constructor order, which matches the write order. For
                // example, the fifth argument reads parentId's flag and then an Int.
                return Dir(
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<Dir?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * One file entry with the same select behaviour as Dir. size is its only non-null number.
     */
    data class File(
        @SerializedName("id") var id: Long?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("updateDate") var updateDate: Long?,
        @SerializedName("folderId") var folderId: Long?,
        @SerializedName("companyId") var companyId: Long?,
        @SerializedName("type") var type: Int?,
        @SerializedName("keyId") var keyId: Long?,
        @SerializedName("size") var size: Long,
        @SerializedName("mimetype") var mimetype: String?,
        @SerializedName("url") var url: String?,
        @SerializedName("downloadUrl") var downloadUrl: String?,
        @SerializedName("name") var name: String?,
        @SerializedName("cdnBucket") var cdnBucket: String?,
        @SerializedName("cdnKey") var cdnKey: String?,
        @SerializedName("content") var content: String?,
        @SerializedName("adminId") var adminId: Long?,
        @SerializedName("adminAvatar") var adminAvatar: String?,
        @SerializedName("adminName") var adminName: String?,
        @SerializedName("powerType") var powerType: Int?,
        var select: Boolean = false
    ) : Parcelable {

        /**
         * Creation time as text in the pattern yyyy-MM-dd HH:mm (24-hour clock), in the device's
         * default time zone. It is computed once, is not parcelled and is not part of equals.
         */
        var createDateFormat: String? = null
            get() {
                if (field == null) {
                    // A null createDate is treated as 0, so it formats the epoch in local time
                    // rather than failing.
                    field = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(
                        Date(
                            createDate ?: 0L
                        )
                    )
                }
                return field
            }

        /**
         * Text form of size from Formatter.formatFileSize, computed on first read. Later changes
         * to size are not reflected unless sizeFormat is set back to null.
         */
        var sizeFormat: String? = null
            get() {
                if (field == null) {
                    field = Formatter.formatFileSize(size)
                }
                return field
            }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Twenty values in constructor order. size, at position eight, is the only number written
         * without a flag.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeLong(id!!)
            } else {
                parcel.writeInt(0)
            }
            if (createDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(createDate!!)
            } else {
                parcel.writeInt(0)
            }
            if (updateDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(updateDate!!)
            } else {
                parcel.writeInt(0)
            }
            if (folderId != null) {
                parcel.writeInt(1)
                parcel.writeLong(folderId!!)
            } else {
                parcel.writeInt(0)
            }
            if (companyId != null) {
                parcel.writeInt(1)
                parcel.writeLong(companyId!!)
            } else {
                parcel.writeInt(0)
            }
            // type is an Int here, while Dir.type is a String, so the two classes parcel it
            // differently.
            if (type != null) {
                parcel.writeInt(1)
                parcel.writeInt(type!!)
            } else {
                parcel.writeInt(0)
            }
            if (keyId != null) {
                parcel.writeInt(1)
                parcel.writeLong(keyId!!)
            } else {
                parcel.writeInt(0)
            }
            // No flag before size, because the reader calls readLong directly for the eighth
            // argument. Adding a flag on one side alone would shift every later field.
            parcel.writeLong(size)
            parcel.writeString(mimetype)
            parcel.writeString(url)
            parcel.writeString(downloadUrl)
            parcel.writeString(name)
            parcel.writeString(cdnBucket)
            parcel.writeString(cdnKey)
            parcel.writeString(content)
            if (adminId != null) {
                parcel.writeInt(1)
                parcel.writeLong(adminId!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(adminAvatar)
            parcel.writeString(adminName)
            if (powerType != null) {
                parcel.writeInt(1)
                parcel.writeInt(powerType!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeInt(if (select) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<File> = Creator()
        }

        class Creator : Parcelable.Creator<File> {
            override fun createFromParcel(parcel: Parcel): File {
                // Reads the seven flagged numbers, the bare size, seven strings, then adminId, the
                // two admin strings, powerType and select, matching writeToParcel.
                return File(
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readLong(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<File?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * A named entry with an id, an avatar and the same select flag as Dir and File. It is
     * parcelled on its own, not inside Data.
     */
    data class UpdateByMap(
        @SerializedName("name") var name: String?,
        @SerializedName("id") var id: Long?,
        @SerializedName("avatar") var avatar: String?,
        var select: Boolean = false
    ) : Parcelable {

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Order: name, flagged id, avatar, select. Here name comes before the id, unlike in the
         * other types.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(name)
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeLong(id!!)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(avatar)
            parcel.writeInt(if (select) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<UpdateByMap> = Creator()
        }

        class Creator : Parcelable.Creator<UpdateByMap> {
            override fun createFromParcel(parcel: Parcel): UpdateByMap {
                // Reads name first and then the id flag and value, so these two steps must not be
                // swapped.
                return UpdateByMap(
                    parcel.readString(),
                    if (parcel.readInt() != 0) parcel.readLong() else null,
                    parcel.readString(),
                    parcel.readInt() != 0
                )
            }

            override fun newArray(size: Int): Array<UpdateByMap?> {
                return arrayOfNulls(size)
            }
        }
    }
}
