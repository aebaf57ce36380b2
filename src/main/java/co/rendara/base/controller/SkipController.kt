/*
 * Acts on a URI string by its scheme. http and https URIs open in WebViewActivity. A "scheme" URI
 * whose host, first path segment and last path segment all match shows its "message" query
 * parameter as a short toast. Null, empty, scheme-less or unmatched input does nothing. The scheme
 * match is exact text, so "HTTP" is not handled.
 */
package co.rendara.base.controller

import android.content.Context
import android.net.Uri
import android.widget.Toast
import org.norridor.common.activity.WebViewActivity

object SkipController {
    fun parseUri(context: Context, uri: String?) {
        uri?.let {
            if (it.isNotEmpty()) {
                val dataUri = Uri.parse(uri)
                dataUri.scheme?.let { scheme ->
                    when (scheme) {
                        "http", "https" -> {
                            WebViewActivity.loadUrl(context, uri)
                        }
                        "scheme" -> {
                            if (dataUri.host == "www.deeplink.example") {
                                val pathList = dataUri.pathSegments
                                // Needs both segments: for …/temple/temple-auditing a toast is
                                // shown, while …/temple alone has "temple" as its last segment and
                                // shows nothing.
                                if (pathList.isNotEmpty() && (dataUri.pathSegments)[0] == "temple") {
                                    dataUri.lastPathSegment?.let {
                                        if (it == "temple-auditing") {
                                            Toast.makeText(context.applicationContext,
                                                    dataUri.getQueryParameter("message"), Toast.LENGTH_SHORT)
                                                    .show()
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
