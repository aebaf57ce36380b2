package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse
import com.renvaria.core.response.NewFileResponse
import io.reactivex.disposables.Disposable

import okhttp3.MultipartBody

import org.norridor.net.http.HttpObserver

/**
 * 上传文件
 * Turns the FileResponse stream into calls on the callback: a multipart upload's callback (given
 * with its body) gets the FileResponse itself, the QiNiu upload's callback a NewFileResponse.
 */
class UploadFileObserver private constructor(
    private val multipartBody: MultipartBody?,
    private val fileCallback: IOnRequestCallback<FileResponse>?,
    private val callback: IOnRequestCallback<NewFileResponse>?
) : HttpObserver<FileResponse>() {

    constructor(callback: IOnRequestCallback<NewFileResponse>) : this(null, null, callback)

    constructor(
        multipartBody: MultipartBody,
        callback: IOnRequestCallback<FileResponse>
    ) : this(multipartBody, callback, null)

    /**
     * Start, failure and completion run the base HttpObserver handling before reaching the
     * callback, while success goes straight to the callback. A non-success status or an error
     * arrives as onFailure, and onComplete follows it.
     */
    override fun onStart(d: Disposable) {
        super.onStart(d)
        fileCallback?.onStart(d)
        callback?.onStart(d)
    }

    override fun onSuccess(t: FileResponse) {
        fileCallback?.onSuccess(t)
        if (callback == null) return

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

    override fun onFailure(code: Int, err: String?) {
        super.onFailure(code, err)
        fileCallback?.onFailure(code, err)
        callback?.onFailure(code, err)
    }

    override fun onComplete(d: Disposable) {
        super.onComplete(d)
        fileCallback?.onComplete(d)
        callback?.onComplete()
    }
}
