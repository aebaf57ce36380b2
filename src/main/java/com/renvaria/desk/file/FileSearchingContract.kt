/*
 * Declares both sides of a presenter/view pair for listing, searching, renaming and deleting
 * FilesAndFolders entries. Presenter methods take ids, names and list positions, and View methods
 * receive the resulting data, mostly with a position naming the affected row.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders

interface FileSearchingContract {
    interface Presenter {
        /**
         * The id may be null. The position is the row acted on, matching the position that
         * onDeleteSuccess carries.
         */
        fun deleteFile(id: Long?, position: Int)

        fun deleteFolder(id: Long?, position: Int)

        /**
         * onGetChildrenFileSuccess carries a parentFolderName alongside the children.
         */
        fun getChildrenFile(parentId: Long?, parentFolderName: String?)

        /**
         * 检索文档
         * @param content 目录或文件名称
         */
        fun searchFilesAndFolders(content: String?)

        fun getFilesAndFoldersByPosition(position: Int)

        fun refresh()

        /**
         * 文件重命名
         */
        fun renameFile(file: FilesAndFolders.File, position: Int)

        /**
         * 目录重命名
         */
        fun renameFolders(dir: FilesAndFolders.Dir, position: Int)
    }

    interface View {
        fun onGetFilesAndFoldersSuccess(t: FilesAndFolders?)

        /**
         * 重命名成功回调
         */
        fun onRenameSuccess(position: Int)

        fun onDeleteSuccess(position: Int)

        /**
         * Unlike onRenameSuccess, this callback also carries the renamed FilesAndFolders.File.
         */
        fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File)

        fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int)

        fun onGetChildrenFileSuccess(filesAndFolders: FilesAndFolders, parentFolderName: String?)
    }
}
