/*
 * Passes the events of an enclosure upload on to the callback. onStart, onFailure and onComplete
 * run the base HttpObserver handling before the callback, while onSuccess gives the
 * EnclosureResponse to the callback directly.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.EnclosureResponse
import io.reactivex.disposables.Disposable
import org.norridor.net.http.HttpObserver

class UploadEnclosureObserver(private val callback: IOnRequestCallback<EnclosureResponse>) : HttpObserver<EnclosureResponse>() {

    override fun onStart(disposable: Disposable) {
        super.onStart(disposable)
        callback.onStart(disposable)
    }

    override fun onSuccess(t: EnclosureResponse) {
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
