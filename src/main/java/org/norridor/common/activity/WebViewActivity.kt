/*
 * Shows a page in a WebView; callers start it through the companion loadUrl, which packs the URL,
 * an encoded query string and an optional form body into intent extras. init configures the
 * WebView, attaches clients and a JavaScript interface, then loadUrl(intent) picks GET or POST
 * from those extras. The client callbacks remember the last real page URL, drive the progress bar,
 * show a close button once history exists, and swap in a lazily inflated error view when the main
 * frame fails. Tapping that view reloads the remembered URL. Pause, resume and destroy are
 * forwarded to the WebView.
 */
package org.norridor.common.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import kotlinx.android.synthetic.main.activity_web.*

import java.net.URLEncoder

import org.apache.http.util.EncodingUtils
import org.norridor.common.R
import org.norridor.common.js.JavaScriptMethods

class WebViewActivity : ToolbarActivity() {

    companion object {

        private const val URL_KEY = "url"

        private const val POST_DATA_KEY = "post_data"

        /**
         * Example: url "page" with getData [("a","1"),("b c","2")] gives "?a=1&b+c=2", so the
         * extra becomes "page?a=1&b+c=2". Null getData appends nothing, and an empty list appends
         * just "?".
         */
        fun loadUrl(context: Context, url: String?,
                    getData: List<Pair<String, String>>? = null, postData: List<Pair<String, String>>? = null) {
            val getUrl = getData?.run {
                val sb = StringBuilder()
                getData.forEach { data ->
                    sb.append("${URLEncoder.encode(data.first, "UTF-8")}=${URLEncoder.encode(data.second, "UTF-8")}&")
                }
                if(sb.endsWith("&")){
                    sb.deleteCharAt(sb.lastIndex)
                }
                sb.insert(0, "?").toString()
            }?:""
            // Post pairs are joined as given, without URL encoding. Null postData stores a null
            // extra and an empty list stores "", so both lead to a plain GET.
            val postUrl = postData?.run{
                val sb = StringBuilder()
                postData.forEach { data ->
                    sb.append("${data.first}=${data.second}&")
                }
                if(sb.endsWith("&")){
                    sb.deleteCharAt(sb.lastIndex)
                }
                sb
            }
            val intent = Intent(context, WebViewActivity::class.java).putExtra(URL_KEY,"$url$getUrl")
                    .putExtra(POST_DATA_KEY,postUrl?.toString())
            context.startActivity(intent)
        }
    }

    private var tvNetworkError: TextView? = null
    private var url: String? = null
    private var close: ImageView? = null
    /**
     * Set once the close view exists, so onLoadResource can hide it without creating it just to
     * hide it.
     */
    private var closeButtonInit: Boolean = false

    /**
     * The first call fetches the toolbar logo view with the close icon, which finishes the whole
     * activity rather than going back in history.
     */
    private fun getClose(): ImageView? {
        if (close == null) {
            close = getNavigationLogoView(R.drawable.vector_close)
            close?.setOnClickListener { finish() }
            closeButtonInit = true
        }
        return close
    }

    /**
     * Inflating the ViewStub removes it from the hierarchy, so a later lookup of vsError returns
     * null; onLoadResource relies on that to tell whether the error view already exists.
     */
    private fun getTvNetworkError(): TextView? {
        if (tvNetworkError == null) {
            findViewById<ViewStub>(R.id.vsError).inflate()
            tvNetworkError = findViewById(R.id.tvError)
            tvNetworkError?.setOnClickListener {
                webView.loadUrl(url)
                getTvNetworkError()?.visibility = View.INVISIBLE
            }
        }
        return tvNetworkError
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        fitSystemWindows()
        setStatusBarBlackTextMode(true)
        title = null
        init()
    }

    /**
     * An existing instance that gets a new intent loads from that intent's extras, not from
     * getIntent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        loadUrl(intent)
    }

    private fun init() {

        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.domStorageEnabled = true

        webSettings.builtInZoomControls = true
        webSettings.setSupportZoom(true)

        //适应屏幕
        webSettings.useWideViewPort = true

        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        webSettings.loadWithOverviewMode = true
        webSettings.allowFileAccess = true

        webView.webViewClient = object : WebViewClient() {

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
                // The error path loads about:blank, so skipping it keeps url on the failed page
                // for the retry tap and leaves the error view visible.
                if (url != "about:blank") {
                    this@WebViewActivity.url = url
                    getTvNetworkError()?.visibility = View.GONE
                }
            }

            override fun onLoadResource(view: WebView, url: String?) {
                super.onLoadResource(view, url)
                if (view.canGoBack()) {
                    getClose()?.visibility = View.VISIBLE
                } else if (closeButtonInit) {
                    getClose()?.visibility = View.GONE
                }
                // This check runs only after the error view is inflated, so ordinary loads never
                // inflate it.
                if (findViewById<ViewStub>(R.id.vsError) == null && url != "about:blank") {
                    getTvNetworkError()?.visibility = View.GONE
                }
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.INVISIBLE
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                // Subresource failures are ignored; only a failed main page is replaced by a blank
                // page plus the error view.
                if (request.isForMainFrame) {
                    view.loadUrl("about:blank")
                    getTvNetworkError()?.visibility = View.VISIBLE
                }
            }

        }

        webView.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
            }
            
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title is shown as an empty title.
                initCenterTitle(title?:"")
            }

        }

        val methods = JavaScriptMethods(this)
        // Page scripts reach the JavaScriptMethods instance under the name requestData.
        webView.addJavascriptInterface(methods, "requestData")

        // Seeds url before the first load so a retry works even if onPageStarted never ran.
        url = intent.getStringExtra(URL_KEY)
        loadUrl(intent)
    }

    private fun loadUrl(intent: Intent) {
        val postData = intent.getStringExtra(POST_DATA_KEY)
        val url = intent.getStringExtra(URL_KEY)
        // A null or empty body means GET; otherwise the body is posted as UTF-8 bytes.
        if (postData.isNullOrEmpty()) {
            webView.loadUrl(url)
        } else {
            webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"))
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        webView.destroy()
    }

    /**
     * Back walks the WebView history first and falls back to the activity's two-press exit only
     * when there is none.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

}
