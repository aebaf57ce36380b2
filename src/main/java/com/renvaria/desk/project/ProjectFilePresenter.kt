/*
 * Presenter for a project's files and folders: it sends each request through FileInterface or
 * UploadManager and reports successes to the view with a callback. getFilesAndFolders stores the
 * project id that refresh, deleteFolder and deleteFile reuse later, so it has to run before them.
 * Delete and rename callbacks hand the caller's list position back to the view unchanged. An
 * upload shows a loading dialog from onStart to onComplete and turns the returned data into a
 * FilesAndFolders.File.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.FileInterface
import com.renvaria.core.http.UploadManager
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.NewFileResponse

import io.reactivex.disposables.Disposable

import org.norridor.net.base.BaseNetworkRequest

class ProjectFilePresenter(private val view: ProjectFileContract.View) : ProjectFileContract.Presenter {

    /**
     * Stays null until getFilesAndFolders sets it; later refreshes and deletes send whatever value
     * was stored last.
     */
    private var projectId:Long? = null
    /**
     * Each successful listing adds its data here, and refreshes add too; nothing in this class
     * clears it.
     */
    private val dataList: ArrayList<FilesAndFolders.Data?> = ArrayList()

    override fun getFilesAndFolders(projectId: Long?) {
        this.projectId = projectId
        getData()
    }

    override fun refresh() {
        getData(isRefresh = true)
    }

    /**
     * A null parentId is sent as 0L. Both callers here use the default, so every listing goes out
     * with parent 0.
     */
    private fun getData(parentId: Long? = null, isRefresh: Boolean = false) {
        FileInterface.getFilesAndFolders(projectId,2, parentId ?: 0L, 0, object : IOnRequestCallback<FilesAndFolders> {
            override fun onSuccess(t: FilesAndFolders) {
                dataList.add(t.data)
                view.onGetFilesAndFoldersSuccess(t, isRefresh)
            }
        })
    }

    override fun deleteFolder(dirId: Long?, position: Int) {
        // Folder ids go in the first id list and an empty list stands in for files; deleteFile
        // swaps the two.
        FileInterface.deleteFileAndFolder(projectId, 2.toString(), 0, listOf(dirId), ArrayList(), object :  IOnRequestCallback<BaseNetworkRequest> {
            override fun onSuccess(t: BaseNetworkRequest) {
                view.onDeleteSuccess(position)
            }
        })
    }

    override fun uploadFile(path: String?, type: Int, keyId: Long?) {
        UploadManager.uploadFile(path, type, keyId, 0, 0, object : IOnRequestCallback<FileResponse> {
            override fun onStart(d: Disposable) {
                view.showLoadingDialog()
            }

            override fun onSuccess(t: FileResponse) {
                // Inside run, the response data is the receiver. type and keyId need this. because
                // the method's own parameters of the same names would otherwise shadow them.
                t.data.run {
                    var file = FilesAndFolders.File(id, createDate, updateDate, folderId, companyId, this.type, this.keyId, size, mimeType, url, downloadUrl, name, cdnBucket, cdnKey, content, adminId, adminAvatar, adminName, powerType)
                    view.onNewFileSuccess(NewFileResponse(file))
                }
            }

            override fun onComplete() {
                // Closes the dialog that onStart opened.
                view.dismissLoadingDialog()
            }
        })
    }

    override fun deleteFile(id: Long?, position: Int) {
        FileInterface.deleteFileAndFolder(projectId, 2.toString(), 0, ArrayList(), listOf(id), object : IOnRequestCallback<BaseNetworkRequest> {
            override fun onSuccess(t: BaseNetworkRequest) {
                view.onDeleteSuccess(position)
            }
        })
    }

    override fun renameFile(file: FilesAndFolders.File, position: Int) {
        // A null name is sent as an empty string, and the view receives the File the server
        // returns in place of the old one.
        FileInterface.renameFile(2, file.id, file.name ?: "", 0, object : IOnRequestCallback<FilesAndFolders.File> {
            override fun onSuccess(t: FilesAndFolders.File) {
                view.onRenameFileSuccess(position, t)
            }
        })
    }
}
