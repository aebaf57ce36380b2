/*
 * Pairs a presenter and a view for a project's files and folders. The presenter takes load,
 * refresh, upload, delete and rename requests keyed by ids and list positions. The view gets
 * results back by position, together with calls to show and dismiss a loading dialog.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.response.NewFileResponse

interface ProjectFileContract {

    interface Presenter {
        fun refresh()
        fun getFilesAndFolders(projectId: Long?)

        fun uploadFile(path: String?, type: Int, keyId: Long?)
        fun deleteFile(id: Long?, position: Int)
        fun deleteFolder(dirId: Long?, position: Int)
        fun renameFile(file: FilesAndFolders.File, position: Int)
    }

    interface View {

        fun onDeleteSuccess(position: Int)

        fun dismissLoadingDialog()

        fun onGetFilesAndFoldersSuccess(filesAndFolders: FilesAndFolders, refresh: Boolean)
        fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File?)
        fun showLoadingDialog()
        fun onNewFileSuccess(newFileResponse: NewFileResponse)
    }
}
