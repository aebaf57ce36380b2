/*
 * Lets an error string be passed as a (String) -> Unit, reporting it to callback.onFailure with a
 * fixed code of -1.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback

/**
 * 上传文件
 */
internal class UploadFileFailureHandler(private val callback: IOnRequestCallback<*>) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        callback.onFailure(-1, p1)
    }
}
