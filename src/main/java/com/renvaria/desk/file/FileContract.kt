/*
 * Defines both sides of the file browser. The View renders listings, page status and the file and
 * folder operation dialogs. The Presenter loads, navigates, selects, moves, renames and deletes
 * files and folders. The personal, project and task presenters shown drive the View through
 * refreshPageStatus, onGetFilesAndFoldersSuccess, setResultOk and onFinish. The root-folder
 * callbacks let each presenter decide whether to step back, refresh or close the screen.
 */
package com.renvaria.desk.file

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.core.response.NewFileResponse

interface FileContract {
    /**
     * Callbacks that the presenters call. After each level change, the presenters shown pass
     * obtainStatus() to refreshPageStatus. getFolders delivers the top level through
     * onGetFilesAndFoldersSuccess with isAdd set to true.
     */
    interface View {
        /**
         *  @param isAdd 本次数据是用来添加还是刷新
         */
        fun onGetFilesAndFoldersSuccess(
            filesAndFolders: FilesAndFolders.Data?, isAdd: Boolean
        )

        fun onGoBack(data: FilesAndFolders.Data?)

        fun onGetChildrenFileSuccess(
            filesAndFolders: FilesAndFolders.Data?,
            parentFolderName: String?,
            dirId: Long?
        )

        fun onGetFilesAndFoldersByPosition(data: FilesAndFolders.Data?, position: Int)

        fun onNewFileSuccess(newFileResponse: NewFileResponse?)

        fun onDeleteSuccess(position: Int)

        fun onRenameFileSuccess(position: Int, file: FilesAndFolders.File?)

        /**
         * The task presenter calls this for position 0, and right after setResultOk when its root
         * folder is deleted or exited.
         */
        fun onFinish()

        /**
         * message defaults to null.
         */
        fun showLoadingDialog(message: String? = null)

        fun dismissLoadingDialog()

        fun refreshPageStatus(pageStatus: FilePresenter.FilePageStatus)

        fun setResultOk()

        /**
         * 显示文件操作dialog
         */
        fun showFileOperDialog(
            file: FilesAndFolders.File,
            titleIcon: Int?,
            position: Int,
            isRrename: Boolean,
            isMove: Boolean,
            isSelect: Boolean,
            isDownload: Boolean,
            isDel: Boolean
        )

        /**
         * 显示目录操作dialog
         */
        fun showFolderOperDialog(
            dir: FilesAndFolders.Dir,
            position: Int,
            isRrename: Boolean,
            isMove: Boolean,
            isSelect: Boolean,
            isDel: Boolean
        )
    }

    /**
     * Implemented through FilePresenter. The presenters shown override getFolders,
     * getChildrenFile, goBack and the root-folder callbacks, and they track depth through the size
     * of dataList.
     */
    interface Presenter {
        /**
         * list 选中文件/文件夹
         */
        fun selectFolderAndFile(dir: FilesAndFolders.Dir? = null, file: FilesAndFolders.File? = null): Int
        val selectFile: ArrayList<FilesAndFolders.File>
        val selectFolder: ArrayList<FilesAndFolders.Dir>
        fun cleanSelect()


        /**
         * 获取
         */
        fun getFilesAndFoldersByPosition(position: Int)

        /**
         * 删除选中文件
         * */
        fun deleteSelectFilesAndFolders()

        /**
         * 根据类型获取参数
         */
        fun getArgType(
            dirs: List<FilesAndFolders.Dir?>? = null,
            files: List<FilesAndFolders.File?>? = null
        ): FileArgumentModel?

        /**
         * 上传文件
         */
        fun uploadFile(path: String, type: Int, keyId: Long?)

        /**
         * 获取文件
         */
        fun getFolders()

        /**
         * 删除文件
         */
        fun deleteFile(id: Long?, position: Int)

        /**
         * 删除文件夹
         */
        fun deleteFolder(id: Long?, position: Int)

        /**
         * 查询指定文件下数据
         *
         */
        fun getChildrenFile(parentId: Long?, parentFolderName: String?)

        /**
         * 返回上一页数据
         */
        fun goBack(): Boolean

        /**
         * Read-only here, but the presenters shown assign it. The value comes from a folder's
         * powerType, or is 0 in personal mode, and the status falls back to 2 when it is null.
         */
        val rootFolderPower: Int?
        fun refreshMoveData(moveArg: FileArgumentModel)
        /**
         * Called after a top-level folder is deleted. The personal presenter steps back at depth
         * 2, the project presenter steps back at depth 3, and the task presenter closes the
         * screen.
         */
        fun delRootFolderSuccess(folderId: Long?)
        fun exitRootFolderSuccess(folderId: Long?)
        /**
         * The project presenter renames the matching entry in its project root listing, while the
         * personal presenter ignores the call.
         */
        fun rootFolderNameChange(folderId: Long?, newName: String?)
        /**
         * Ignored by the personal presenter. The others store the value on the parent dir and in
         * rootFolderPower, except at a project root, where the listing is reloaded instead.
         */
        fun updateSelfPower(selfPower: Int?)
        fun fileOper(file: FilesAndFolders.File, position: Int)
        fun folderOper(dir: FilesAndFolders.Dir, position: Int)
        fun renameFile(file: FilesAndFolders.File, position: Int)

        /**
         * 刷新
         */
        fun refresh()

        /**
         * 事件被释放
         */
        fun onDestroy()
    }
}
