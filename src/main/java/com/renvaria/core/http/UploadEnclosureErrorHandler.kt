/*
 * Reports each error message string to the callback as a failure with code -1.
 */
package com.renvaria.core.http

import com.renvaria.core.http.callback.IOnRequestCallback

internal class UploadEnclosureErrorHandler(private val callback: IOnRequestCallback<*>) : (String) -> Unit {
    override fun invoke(it: String) {
        callback.onFailure(-1, it)
    }
}
