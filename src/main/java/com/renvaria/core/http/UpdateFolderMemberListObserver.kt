/*
 * Passes the events of a folder member list update on to the callback. For onStart, onFailure and
 * onComplete the base HttpObserver handling runs first, then the callback; onSuccess gives the
 * FolderMemberList to the callback directly.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FolderMemberList
import com.renvaria.core.http.callback.IOnRequestCallback
import io.reactivex.disposables.Disposable
import org.norridor.net.http.HttpObserver

class UpdateFolderMemberListObserver(private val callback: IOnRequestCallback<FolderMemberList>) :
    HttpObserver<FolderMemberList>() {

    override fun onStart(disposable: Disposable) {
        super.onStart(disposable)
        callback.onStart(disposable)
    }

    override fun onSuccess(t: FolderMemberList) {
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
