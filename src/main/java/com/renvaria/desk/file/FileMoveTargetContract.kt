/*
 * Declares the two sides of the move-target screen. The presenter loads folder levels and performs
 * the move, and it answers through the View callbacks. The view passes user choices back as folder
 * ids or level positions.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.model.FileArgumentModel

interface FileMoveTargetContract {
    interface View {
        fun dismissLoadingDialog()
        fun showLoadingDialog(message: String? = null)
        fun onMoveSuccess(model: FileArgumentModel)
        fun onGetFilesAndFoldersSuccess(filesAndFolders: FilesAndFolders)
        fun onGetChildrenFileSuccess(filesAndFolders: FilesAndFolders, parentFolderName: String?, dirId: Long?)
        fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int)
        fun onGoBack(data: FilesAndFolders.Data?)
    }

    interface Presenter {
        val currentFiles: FilesAndFolders.Data?
        fun moveCurrentDir()
        fun getFilesAndFolders()
        fun getChildrenFile(parentId: Long?, parentFolderName: String?)
        fun getFilesAndFoldersByPosition(position: Int)
        /**
         * The activity treats false as not handled and falls back to its default back action.
         */
        fun goBack(): Boolean
        val isMove: Boolean
        fun isMoveDir(dirId: Long?): Boolean
    }
}
