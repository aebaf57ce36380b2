/*
 * Passes search events on to the callback. onStart, onFailure and onComplete run the base
 * HttpObserver handling before the callback, while onSuccess hands the FilesAndFolders result
 * straight to the callback.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback
import io.reactivex.disposables.Disposable
import org.norridor.net.http.HttpObserver

class SearchFileFolderObserver(private val callback: IOnRequestCallback<FilesAndFolders>) :
    HttpObserver<FilesAndFolders>() {

    override fun onStart(disposable: Disposable) {
        super.onStart(disposable)
        callback.onStart(disposable)
    }

    override fun onSuccess(t: FilesAndFolders) {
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
