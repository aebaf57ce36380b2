package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse

import io.reactivex.disposables.Disposable

import okhttp3.MultipartBody

import org.norridor.net.http.HttpObserver

/**
 * 上传文件
 */
class UploadFileObserver(
    private val multipartBody: MultipartBody,
    private val callback: IOnRequestCallback<FileResponse>
) : HttpObserver<FileResponse>() {
    /**
     * Start, failure and completion run the base HttpObserver handling before reaching the
     * callback, while success goes straight to the callback.
     */
    override fun onStart(d: Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    override fun onSuccess(t: FileResponse) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, err: String?) {
        super.onFailure(code, err)
        callback.onFailure(code, err)
    }

    override fun onComplete(d: Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
