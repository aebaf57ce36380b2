/*
 * HttpObserver for upload responses that relays each event to a required, non-null
 * IOnRequestCallback, running the base implementation first for start, failure and completion.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.FileResponse

import io.reactivex.disposables.Disposable

import org.norridor.net.http.HttpObserver

class UploadFileSelfObserver(
    private val callback: IOnRequestCallback<FileResponse>
) : HttpObserver<FileResponse>() {
    override fun onStart(d: Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    /**
     * Only onSuccess skips the superclass call and just hands the FileResponse to the callback.
     */
    override fun onSuccess(t: FileResponse) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, err: String?) {
        super.onFailure(code, err)
        callback.onFailure(code, err)
    }

    /**
     * This overrides the onComplete that takes a Disposable, not the no-argument one the
     * LoginInterface observers use.
     */
    override fun onComplete(d: Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
