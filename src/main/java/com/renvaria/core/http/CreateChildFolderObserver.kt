/*
 * Relays a new-folder request's lifecycle to an IOnRequestCallback, unwrapping the response so the
 * callback sees only the created directory. Start, failure and completion run the HttpObserver
 * handling before the callback.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.NewFolderResponse

import org.norridor.net.http.HttpObserver

/**
 * 创建文件夹 Observer
 */

class CreateChildFolderObserver(private val callback: IOnRequestCallback<FilesAndFolders.Dir?>) :
    HttpObserver<NewFolderResponse>() {
    override fun onStart(d: io.reactivex.disposables.Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    override fun onSuccess(t: NewFolderResponse) {
        // Only t.data, typed Dir? and so possibly null, reaches the callback.
        callback.onSuccess(t.data)
    }

    override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)
        callback.onFailure(code, message)
    }

    override fun onComplete(d: io.reactivex.disposables.Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
