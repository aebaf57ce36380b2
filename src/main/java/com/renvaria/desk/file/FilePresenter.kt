/*
 * Presents a folder browser for one file type, loading folder contents through FileInterface and
 * telling the view what to show. It keeps two parallel stacks: dataList holds the contents of each
 * folder level, and dirIdList holds the folder id of each level. Navigation reads, trims or pops
 * both stacks together. Rename, delete, upload and move operations call back into the view with
 * the caller's list position or reload the top folder. Network subscriptions are tracked in
 * compositeDisposable so that onDestroy can cancel the ones still pending.
 */
package com.renvaria.desk.file

import android.util.Log

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.FileArgumentModel
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.NewFileResponse
import com.renvaria.helper.FileHelper

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import org.norridor.net.base.BaseNetworkRequest

/**
 * Subclasses supply the page status, the root directory, the key id, and the step that turns a
 * server response into a stack entry.
 */
abstract class FilePresenter(protected val view: FileContract.View, val type: Int) :
    FileContract.Presenter {

    /**
     * Each request adds its Disposable here in onStart and removes it in onComplete, so only
     * pending requests remain.
     */
    protected var compositeDisposable = CompositeDisposable()


    /**
     * 当前文件的传入权限
     */
    override var rootFolderPower: Int? = null
        protected set


    /**
     * Items the user has checked; deleteSelectFilesAndFolders sends their ids, and cleanSelect
     * empties both lists.
     */
    private val selectFolderList = arrayListOf<FilesAndFolders.Dir>()
    private val selectFileList = arrayListOf<FilesAndFolders.File>()
    /**
     * One entry per opened folder level, index-aligned with dirIdList; the last entry is the
     * folder on screen.
     */
    protected val dataList = arrayListOf<FilesAndFolders.Data?>()

    abstract fun obtainStatus(): FilePageStatus

    /**
     * Called with each successful listing before the view is updated; it returns the data handed
     * to the view.
     */
    abstract fun fileDataPreData(
        t: FilesAndFolders,
        addOrRefresh: Boolean,
        parentId: Long?
    ): FilesAndFolders.Data?

    abstract fun getRootDirId(): Long?

    abstract fun obtainKeyId(): Long


    //    当前文件结构
    protected val dirIdList = arrayListOf<Long?>()


    /**
     * A null parentFolderName shows the result as the whole page; a name shows it as a child
     * folder opened under that name.
     */
    protected fun getData(
        parentId: Long?,
        parentFolderName: String?,
        addOrRefresh: Boolean,
        keyId: Long?
    ) {
        // Null ids are sent as 0, so a null parentId and a null root directory both request id 0.
        FileInterface.getFilesAndFolders(
            keyId,
            type,
            parentId ?: 0,
            getRootDirId() ?: 0,
            object : IOnRequestCallback<FilesAndFolders> {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: FilesAndFolders) {
                    // This runs before obtainStatus, so the status the view receives reflects any
                    // state it has just updated.
                    val data = fileDataPreData(t, addOrRefresh, parentId)
                    view.refreshPageStatus(obtainStatus())
                    if (parentFolderName == null) {
                        view.onGetFilesAndFoldersSuccess(data, addOrRefresh)
                    } else {
                        view.onGetChildrenFileSuccess(
                            data, parentFolderName, parentId
                        )
                    }
                    Log.e("TAG", dirIdList.toString())
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                    compositeDisposable.remove(d)
                }
            })

    }

    /**
     * Finds the stacked level whose id matches the move target and copies the target's dirs and
     * files into it. If no level matches, nothing is copied, but the top folder is still reloaded.
     */
    override fun refreshMoveData(moveArg: FileArgumentModel) {
        val target = moveArg.target
        val data = dataList.find { fd -> fd?.id == target?.id }
        data?.dirs = target?.dirs
        data?.files = target?.files
        // Clearing list leaves dirs and files as that level's only contents.
        data?.list = null
        refresh()
    }

    /**
     * True only when rootFolderPower is set and below 2; a null power gives false.
     */
    protected fun isPower(): Boolean {
        return rootFolderPower?.let {
            it < 2
        } ?: return false
    }

    override fun getFilesAndFoldersByPosition(position: Int) {
        // The entry is read before trimming; position must be a valid index into dataList.
        val data = dataList[position]
        // Removes every entry whose index is past position. Position 1 on a four-entry stack
        // drops entries 2 and 3, so the two stacks stay in step.
        while (dataList.size > position + 1) dataList.removeAt(dataList.lastIndex)
        while (dirIdList.size > position + 1) dirIdList.removeAt(dirIdList.lastIndex)
        view.refreshPageStatus(obtainStatus())
        view.onGetFilesAndFoldersByPosition(data, position)
        Log.e("TAG", dirIdList.toString())
    }

    /**
     * Returns false and changes nothing when only one level is left. Otherwise it pops one entry
     * from each stack and shows the new top level.
     */
    override fun goBack(): Boolean {
        return if (dataList.size > 1) {
            dataList.removeAt(dataList.lastIndex)
            dirIdList.removeAt(dirIdList.lastIndex)
            Log.e("TAG", dirIdList.toString())
            view.onGoBack(dataList.last())
            true
        } else {
            false
        }
    }

    /**
     * The file is sent to the folder at the top of dirIdList. last() throws when the stack is
     * empty, so at least one level must already be pushed.
     */
    override fun uploadFile(path: String, type: Int, keyId: Long?) {
        UploadManager.uploadFile(path, type, keyId,
            dirIdList.last(), getRootDirId(),
            object : IOnRequestCallback<FileResponse> {
                override fun onStart(d: Disposable) {
                    view.showLoadingDialog()
                }

                override fun onSuccess(t: FileResponse) {
                    view.dismissLoadingDialog()
                    // Copies the upload response field by field into a File, so the view gets the
                    // same type that folder listings use.
                    with(t.data) {
                        val f = FilesAndFolders.File(
                            id,
                            createDate,
                            updateDate,
                            folderId,
                            companyId,
                            this.type,
                            this.keyId,
                            size,
                            mimeType,
                            url,
                            downloadUrl,
                            name,
                            cdnBucket,
                            cdnKey,
                            content,
                            adminId,
                            adminAvatar,
                            adminName,
                            powerType
                        )

                        val newFileResponse = NewFileResponse(f)
                        view.onNewFileSuccess(newFileResponse)
                    }

                }

                override fun onFailure(code: Int, message: String?) {
                    super.onFailure(code, message)
                    view.dismissLoadingDialog()
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                }

                override fun onComplete() {
                    view.dismissLoadingDialog()
                }

            })
    }

    /**
     * Sends the name already set on file; an absent name is sent as an empty string. The server's
     * returned File replaces the entry at position.
     */
    override fun renameFile(file: FilesAndFolders.File, position: Int) {
        FileInterface.renameFile(
            type,
            file.id,
            file.name ?: "", getRootDirId() ?: 0,
            object : IOnRequestCallback<FilesAndFolders.File> {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: FilesAndFolders.File) {
                    view.onRenameFileSuccess(position, t)
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                    compositeDisposable.remove(d)
                }
            })
    }

    /**
     * Sends an empty folder list and a one-element file list; deleteFolder does the reverse.
     */
    override fun deleteFile(id: Long?, position: Int) {
        FileInterface.deleteFileAndFolder(obtainKeyId(),
            type.toString(),
            getRootDirId(),
            arrayListOf(),
            listOf(id),
            object : IOnRequestCallback<BaseNetworkRequest> {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: BaseNetworkRequest) {
                    view.onDeleteSuccess(position)
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                    compositeDisposable.remove(d)
                }
            })
    }

    override fun deleteFolder(id: Long?, position: Int) {
        FileInterface.deleteFileAndFolder(obtainKeyId(), type.toString(), getRootDirId(),
            listOf(id), arrayListOf(),
            object : IOnRequestCallback<BaseNetworkRequest> {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: BaseNetworkRequest) {
                    view.onDeleteSuccess(position)
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                    compositeDisposable.remove(d)
                }
            })
    }

    /**
     * Deletes all checked items in one call and then reloads the top folder instead of removing
     * rows by position.
     */
    override fun deleteSelectFilesAndFolders() {
        FileInterface.deleteFileAndFolder(
            obtainKeyId(),
            type.toString(),
            getRootDirId(),
            selectFolderList.map { it.id },
            selectFileList.map { it.id }
            , object : IOnRequestCallback<BaseNetworkRequest> {
                override fun onStart(d: Disposable) {
                    super.onStart(d)
                    compositeDisposable.add(d)
                }

                override fun onSuccess(t: BaseNetworkRequest) {
                    refresh()
                }

                override fun onComplete(d: Disposable) {
                    super.onComplete(d)
                    compositeDisposable.remove(d)
                }

                // The selection is cleared here, after the request completes.
                override fun onComplete() {
                    super.onComplete()
                    cleanSelect()
                }


            })
    }

    /**
     * Reloads the folder on top of dirIdList in place and shows it as the whole page.
     */
    override fun refresh() {
        getData(dirIdList.last(), null, false, obtainKeyId())
    }

    override fun getArgType(
        dirs: List<FilesAndFolders.Dir?>?,
        files: List<FilesAndFolders.File?>?
    ): FileArgumentModel {
        // Builds the move or copy argument with the current folder as the source; a null current
        // id becomes 0. The lists are copied, so later changes to the caller's lists do not reach
        // the model.
        return FileArgumentModel(obtainKeyId(), type.toString(), dirIdList.last() ?: 0
            , getRootDirId(),
            dirs?.toMutableList(), files?.toMutableList(), null
        )
    }

    /**
     * Finds the current folder's own Dir record inside the level below it. For example, with
     * dirIdList [null, 5], it looks in dataList[0] for the dir with id 5. Returns null at the root
     * level or when no dir matches.
     */
    fun getParentDir(): FilesAndFolders.Dir? {
        val cid = dirIdList.last() ?: return null
        if (dataList.size < 2) {
            return null
        }
        val data = dataList[dataList.size - 2]
        return data?.dirs?.find {
            it?.id == cid
        } ?: return null
    }

    /**
     * Every permission-gated action in the dialog uses the same isPower result; the fourth flag is
     * always enabled.
     */
    override fun fileOper(file: FilesAndFolders.File, position: Int) {
        val isPower = isPower()
        view.showFileOperDialog(
            file,
            FileHelper.obtainFileIcon(file.mimetype),
            position,
            isPower,
            isPower,
            isPower,
            true,
            isPower
        )
    }

    /**
     * All four folder actions are enabled or disabled together by isPower.
     */
    override fun folderOper(dir: FilesAndFolders.Dir, position: Int) {
        val isPower = isPower()
        view.showFolderOperDialog(
            dir,
            position,
            isPower,
            isPower,
            isPower,
            isPower
        )
    }

    /**
     * 选中或取消选中文件账或文件夹
     */
    override fun selectFolderAndFile(
        dir: FilesAndFolders.Dir?,
        file: FilesAndFolders.File?
    ): Int {
        // The item's select flag has already been set by the caller; true adds it and false
        // removes the first equal entry.
        dir?.let {
            if (it.select) {
                selectFolderList.add(it)
            } else {
                selectFolderList.remove(it)
            }
        }
        file?.let {
            if (it.select) {
                selectFileList.add(it)
            } else {
                selectFileList.remove(it)
            }
        }

        // The total checked count, for example 2 dirs and 3 files gives 5.
        return selectFileList.size + selectFolderList.size
    }

    override fun cleanSelect() {
        selectFolderList.clear()
        selectFileList.clear()
    }


    /**
     * Returns the live list rather than a copy, so cleanSelect also empties what callers hold.
     */
    override val selectFile: ArrayList<FilesAndFolders.File>
        get() = selectFileList

    override val selectFolder: ArrayList<FilesAndFolders.Dir>
        get() = selectFolderList

    /**
     * Disposes every request still in the composite so that no callback reaches the view
     * afterwards.
     */
    override fun onDestroy() {
        compositeDisposable.clear()
    }

    /**
     * Tells the view which menu items, list buttons and path bar to show, together with the user's
     * power value.
     */
    data class FilePageStatus(
        val menuEditBtn: Boolean,
        val menuEditActionCreateFolder: Boolean,
        val menuInfoBtn: Boolean,
        val menuSearchBtn: Boolean,
        val pathNavBar: Boolean,
        val listEditBtn: Boolean,
        val listInfoBtn: Boolean,
        val selfPower: Int
    )
}
