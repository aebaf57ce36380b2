/*
 * Passes the events of a user power update on to the callback. onStart, onFailure and onComplete
 * call the base HttpObserver before the callback, and onSuccess hands the BaseNetworkRequest to
 * the callback unchanged.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import io.reactivex.disposables.Disposable
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.HttpObserver

class UpdateUserPowerObserver(private val callback: IOnRequestCallback<BaseNetworkRequest>) :
    HttpObserver<BaseNetworkRequest>() {
    override fun onStart(disposable: Disposable) {
        super.onStart(disposable)
        callback.onStart(disposable)
    }

    override fun onSuccess(t: BaseNetworkRequest) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)
        callback.onFailure(code, message)
    }

    override fun onComplete(disposable: Disposable) {
        super.onComplete(disposable)
        callback.onComplete(disposable)
    }
}
