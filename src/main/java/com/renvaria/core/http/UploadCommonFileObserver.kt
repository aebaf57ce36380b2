/*
 * Passes the events of a common file upload on to the callback. Only onComplete runs the base
 * HttpObserver handling first; onStart, onSuccess and onFailure reach the callback without it.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.CommonFileResponse
import io.reactivex.disposables.Disposable
import org.norridor.net.http.HttpObserver

class UploadCommonFileObserver(private val callback: IOnRequestCallback<CommonFileResponse>) : HttpObserver<CommonFileResponse>() {

    override fun onStart(disposable: Disposable) {
        callback.onStart(disposable)
    }

    override fun onSuccess(t: CommonFileResponse) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        callback.onFailure(code, message)
    }

    override fun onComplete(disposable: Disposable) {
        super.onComplete(disposable)
        callback.onComplete(disposable)
    }

}
