/*
 * Bridges an HttpObserver of FilesAndFolders to an IOnRequestCallback, passing the move result
 * through unchanged.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.http.callback.IOnRequestCallback

import org.norridor.net.http.HttpObserver

/**
 * 移动文件夹或文件 Observer
 */

class MoveFileAndFolderObserver(private val callback: IOnRequestCallback<FilesAndFolders>) :
    HttpObserver<FilesAndFolders>() {
    /**
     * The base class handles each start, failure and completion before the callback does; success
     * skips the base class.
     */
    override fun onStart(d: io.reactivex.disposables.Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    override fun onSuccess(t: FilesAndFolders) {
        callback.onSuccess(t)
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
