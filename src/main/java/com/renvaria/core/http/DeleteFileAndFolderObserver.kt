/*
 * Bridges an HttpObserver of BaseNetworkRequest to an IOnRequestCallback, handing the result over
 * as is.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback

import org.norridor.net.http.HttpObserver

/**
 * 删除文件夹和文件
 */

class DeleteFileAndFolderObserver(private val callback: IOnRequestCallback<org.norridor.net.base.BaseNetworkRequest>) :
    HttpObserver<org.norridor.net.base.BaseNetworkRequest>() {
    override fun onStart(d: io.reactivex.disposables.Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    /**
     * Success goes only to the callback, with no base-class step.
     */
    override fun onSuccess(t: org.norridor.net.base.BaseNetworkRequest) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        // Base HttpObserver failure handling runs before the callback gets the same code and
        // message.
        super.onFailure(code, message)
        callback.onFailure(code, message)
    }

    override fun onComplete(d: io.reactivex.disposables.Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
