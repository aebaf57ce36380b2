/*
 * Passes each HttpObserver event of a rename request on to the callback. Only onComplete runs the
 * base HttpObserver handling first; onStart, onSuccess and onFailure go straight to the callback
 * without it.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import io.reactivex.disposables.Disposable
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.HttpObserver

class RenameFolderObserver(private val callback: IOnRequestCallback<BaseNetworkRequest>) :
    HttpObserver<BaseNetworkRequest>() {
    override fun onStart(disposable: Disposable) {
        callback.onStart(disposable)
    }

    override fun onSuccess(t: BaseNetworkRequest) {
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
