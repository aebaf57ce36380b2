package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.NewFileResponse
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Turns the FileResponse stream into calls on the callback.
 */
class UploadFileObserver(private val callback: IOnRequestCallback) : Observer<FileResponse> {
    override fun onComplete() {

        callback.onComplete()
    }

    override fun onSubscribe(d: Disposable) {
        callback.onStart(d)
    }

    override fun onNext(t: FileResponse) {
        // A non-success status is reported as a failure with code -1 and closes the callback with
        // onComplete; onSuccess is skipped.
        if (t.status != t.successCode) {
            callback.onFailure(-1, t.message)
            callback.onComplete()
            return
        }

        val fileModel = t.data

        // Copies the response data into a FilesAndFolders.File field by field, so the argument
        // order must match its constructor.
        val file = FilesAndFolders.File(
            fileModel.id,
            fileModel.createDate,
            fileModel.updateDate,
            fileModel.folderId,
            fileModel.companyId,
            fileModel.type,
            fileModel.keyId,
            fileModel.size,
            fileModel.mimeType,
            fileModel.url,
            fileModel.downloadUrl,
            fileModel.name,
            fileModel.cdnBucket,
            fileModel.cdnKey,
            fileModel.content,
            fileModel.adminId,
            fileModel.adminAvatar,
            fileModel.adminName,
            fileModel.powerType
        )

        callback.onSuccess(NewFileResponse(file))

    }

    /**
     * RxJava sends no onComplete after onError, so the callback is completed here and always
     * receives onComplete.
     */
    override fun onError(e: Throwable) {
        callback.onFailure(-1, e.message)
        callback.onComplete()
    }
}
