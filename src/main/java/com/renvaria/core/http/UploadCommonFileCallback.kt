/*
 * Adapts a CommonFileResponse callback into one that yields the returned url paired with the File
 * given at construction. Start, failure and completion pass through unchanged, and only success is
 * transformed.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.response.CommonFileResponse
import io.reactivex.disposables.Disposable
import java.io.File

internal class UploadCommonFileCallback(private val callback: IOnRequestCallback<Pair<String, File>>,
                                        private val file: File) :
        IOnRequestCallback<CommonFileResponse> {

    override fun onStart(d: Disposable) {
        callback.onStart(d)
    }

    override fun onSuccess(t: CommonFileResponse) {
        // A null or blank url produces no onSuccess call at all. The !! below is reached only
        // after this check has ruled out null.
        if (!t.url.isNullOrBlank()) {
            callback.onSuccess(Pair(t.url!!, file))
        }
    }

    override fun onFailure(code: Int, message: String?) {
        callback.onFailure(code, message)
    }

    override fun onComplete() {
        callback.onComplete()
    }
}
