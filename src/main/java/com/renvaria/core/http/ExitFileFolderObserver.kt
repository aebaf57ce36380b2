/*
 * Bridges an HttpObserver of BaseNetworkRequest to an IOnRequestCallback, so the caller gets
 * start, result, failure and completion without subclassing the observer.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback

import io.reactivex.disposables.Disposable

import org.norridor.net.http.HttpObserver

/**
 * 退出文件夹
 */
class ExitFileFolderObserver(private val callback: IOnRequestCallback<org.norridor.net.base.BaseNetworkRequest>) :
    HttpObserver<org.norridor.net.base.BaseNetworkRequest>() {
    override fun onStart(d: Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    override fun onSuccess(t: org.norridor.net.base.BaseNetworkRequest) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)
        callback.onFailure(code, message)
    }

    override fun onComplete(d: Disposable) {
        // The base class finishes its completion handling before the callback is told.
        super.onComplete(d)
        callback.onComplete(d)
    }
}
