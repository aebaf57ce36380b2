/*
 * Turns a FileResponse into a FilesAndFolders.File for an IOnRequestCallback, copying the returned
 * model field by field. Start and failure go to the callback alone; completion runs the base
 * HttpObserver step first.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse

import org.norridor.net.http.HttpObserver

/**
 * 文件夹或文件重命名的 Observer
 */
class RenameFileObserver(private val callback: IOnRequestCallback<FilesAndFolders.File>) :
    HttpObserver<FileResponse>() {
    override fun onStart(d: io.reactivex.disposables.Disposable) {
        callback.onStart(d)
    }

    override fun onSuccess(t: FileResponse) {
        val fileModel = t.data
        // The last five arguments are positional after named ones, so they must stay in the
        // constructor's own parameter order; mimeType is copied into mimetype.
        val newFile = FilesAndFolders.File(
            id = fileModel.id,
            createDate = fileModel.createDate,
            updateDate = fileModel.updateDate,
            folderId = fileModel.folderId,
            companyId = fileModel.companyId,
            type = fileModel.type,
            keyId = fileModel.keyId,
            size = fileModel.size,
            mimetype = fileModel.mimeType,
            url = fileModel.url,
            downloadUrl = fileModel.downloadUrl,
            name = fileModel.name,
            cdnBucket = fileModel.cdnBucket,
            cdnKey = fileModel.cdnKey,
            fileModel.content,
            fileModel.adminId,
            fileModel.adminAvatar,
            fileModel.adminName,
            fileModel.powerType
        )
        // The callback gets the new File object, not the response.
        callback.onSuccess(newFile)
    }

    override fun onFailure(code: Int, message: String?) {
        // Failure carries code and message unchanged.
        callback.onFailure(code, message)
    }

    override fun onComplete(d: io.reactivex.disposables.Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }

}
