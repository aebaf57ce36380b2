/*
 * Narrows the callback to success handling: starting and completing do nothing, and a failure only
 * shows its message as a short toast.
 */
package com.renvaria.core.http.callback

import android.widget.Toast

import io.reactivex.disposables.Disposable

import org.norridor.net.http.Net

/**
 * 只处理成功的结果
 *
 */
abstract class SimpleHttpRequestCallback<T>(requestCode:Int?=null):BaseRequestCallback<T>(requestCode) {

    /**
     * Final and empty, so the interface's onComplete(d) also ends here silently.
     */
    final override fun onComplete() {

    }

    final override fun onStart(d: Disposable) {

    }

    /**
     * Replaces the default that logs the thread name; onError still reaches this with the
     * handler's code and message.
     */
    final override fun onFailure(code: Int, message: String?) {
        Toast.makeText(Net.context, message, Toast.LENGTH_SHORT).show()
    }
}
