/*
 * Hands a FileResponse and its request lifecycle to an IOnRequestCallback without unwrapping the
 * response.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse

import io.reactivex.disposables.Disposable

import org.norridor.net.http.HttpObserver

/**
 * Only completion runs the base HttpObserver step, then the callback; start, success and failure
 * go to the callback alone.
 */
class UploadFileModelObserver(private val callback: IOnRequestCallback<FileResponse>) :
    HttpObserver<FileResponse>() {
    override fun onStart(d: Disposable) {
        callback.onStart(d)
    }

    override fun onSuccess(t: FileResponse) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        callback.onFailure(code, message)
    }

    override fun onComplete(d: Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
