/*
 * Exposes showToast to WebView JavaScript and shows the toast through a Handler.
 */
package org.norridor.common.js

import android.content.Context
import android.os.Handler
import android.webkit.JavascriptInterface
import android.widget.Toast

class JavaScriptMethods(private val context: Context) {
    /**
     * The Handler binds to the Looper of the constructing thread.
     */
    private val mHandler = Handler()

    @JavascriptInterface
    fun showToast(json: String) {
        mHandler.post { Toast.makeText(context, json, Toast.LENGTH_SHORT).show() }
    }
}
