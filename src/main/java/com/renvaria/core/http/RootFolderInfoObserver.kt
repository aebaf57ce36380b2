/*
 * Bridges an HttpObserver of RootFolderInfo to an IOnRequestCallback, passing the result through
 * unchanged.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.core.http.callback.IOnRequestCallback

import io.reactivex.disposables.Disposable

import org.norridor.net.http.HttpObserver

/**
 * Each lifecycle event except success runs the base HttpObserver step before the callback, which
 * sees the same Disposable on start and completion.
 */
class RootFolderInfoObserver(private val callback: IOnRequestCallback<RootFolderInfo>) :
    HttpObserver<RootFolderInfo>() {
    override fun onStart(d: Disposable) {
        super.onStart(d)
        callback.onStart(d)
    }

    override fun onSuccess(t: RootFolderInfo) {
        callback.onSuccess(t)
    }

    override fun onFailure(code: Int, message: String?) {
        super.onFailure(code, message)
        callback.onFailure(code, message)
    }

    override fun onComplete(d: Disposable) {
        super.onComplete(d)
        callback.onComplete(d)
    }
}
