/*
 * Carries a file-operation request between Android components as a Parcelable: a task id, a type,
 * parent and root directory ids, the selected dirs and files, and a target. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: keyId, type, parentId,
 * rootDirId, dirs, files, target. Adding, removing or reordering a field on one side only breaks
 * reading on the other side.
 */
package com.renvaria.core.model

import android.os.Parcel
import android.os.Parcelable
import com.renvaria.core.entity.FilesAndFolders

/**
 * 传递数据对象
 **/
data class FileArgumentModel(
        /**
         * 操作任务id
         */
        var keyId: Long?,
        /**
         * 操作类型
         */
        var type: String?,
        /**
         * 父级文件id
         */
        var parentId: Long? = 0,
        /**
         * 根目录id
         */
        var rootDirId: Long? = null,

        /**
         * 选中的文件夹对象
         */
        var dirs: MutableList<FilesAndFolders.Dir?>? = arrayListOf(),
        /**
         * 选中的文件对象
         */
        var files: MutableList<FilesAndFolders.File?>? = arrayListOf(),
        /**
         * 包含一级操作对象
         */
        var target: FilesAndFolders.Data? = null
) : Parcelable {

    override fun describeContents() = 0

    // Nullable values are written as a presence flag (1/0) followed by the value
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The property is copied to a local because Kotlin cannot smart-cast a mutable var
        // property after a null check.
        val keyId = keyId
        if (keyId != null) {
            dest.writeInt(1)
            dest.writeLong(keyId)
        } else {
            dest.writeInt(0)
        }
        // No presence flag here, because writeString and readString carry null for strings
        // themselves.
        dest.writeString(type)
        val parentId = parentId
        if (parentId != null) {
            dest.writeInt(1)
            dest.writeLong(parentId)
        } else {
            dest.writeInt(0)
        }
        val rootDirId = rootDirId
        if (rootDirId != null) {
            dest.writeInt(1)
            dest.writeLong(rootDirId)
        } else {
            dest.writeInt(0)
        }
        val dirs = dirs
        if (dirs != null) {
            dest.writeInt(1)
            // The count follows the list flag so the reader knows how many element entries to
            // read; for example, [dirA, null] is written as 1, 2, 1, dirA's data, 0.
            dest.writeInt(dirs.size)
            dirs.forEach {
                if (it != null) {
                    dest.writeInt(1)
                    // The element writes its own fields inline, so its CREATOR must read exactly
                    // what this call writes.
                    it.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        } else {
            dest.writeInt(0)
        }
        val files = files
        if (files != null) {
            dest.writeInt(1)
            dest.writeInt(files.size)
            files.forEach {
                if (it != null) {
                    dest.writeInt(1)
                    it.writeToParcel(dest, 0)
                } else {
                    dest.writeInt(0)
                }
            }
        } else {
            dest.writeInt(0)
        }
        val target = target
        if (target != null) {
            dest.writeInt(1)
            target.writeToParcel(dest, 0)
        } else {
            dest.writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FileArgumentModel> = object : Parcelable.Creator<FileArgumentModel> {
            override fun createFromParcel(source: Parcel): FileArgumentModel {
                // Each read mirrors the write order above, and a 0 flag gives null, so a written
                // null parentId stays null instead of taking its 0 default.
                val keyId = if (source.readInt() != 0) source.readLong() else null
                val type = source.readString()
                val parentId = if (source.readInt() != 0) source.readLong() else null
                val rootDirId = if (source.readInt() != 0) source.readLong() else null
                val dirs = if (source.readInt() != 0) {
                    val count = source.readInt()
                    // The list is presized to the written count and filled with one entry per
                    // recorded element, null entries included.
                    ArrayList<FilesAndFolders.Dir?>(count).apply {
                        repeat(count) {
                            add(if (source.readInt() != 0) FilesAndFolders.Dir.CREATOR.createFromParcel(source) as FilesAndFolders.Dir else null)
                        }
                    }
                } else {
                    null
                }
                val files = if (source.readInt() != 0) {
                    val count = source.readInt()
                    ArrayList<FilesAndFolders.File?>(count).apply {
                        repeat(count) {
                            add(if (source.readInt() != 0) FilesAndFolders.File.CREATOR.createFromParcel(source) as FilesAndFolders.File else null)
                        }
                    }
                } else {
                    null
                }
                val target = if (source.readInt() != 0) FilesAndFolders.Data.CREATOR.createFromParcel(source) as FilesAndFolders.Data else null
                // Arguments are positional and must match the constructor order, which is the same
                // as the parcel order.
                return FileArgumentModel(keyId, type, parentId, rootDirId, dirs, files, target)
            }

            override fun newArray(size: Int): Array<FileArgumentModel?> = arrayOfNulls(size)
        }
    }
}
