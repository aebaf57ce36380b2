/*
 * Wraps an OkHttp request body so that its bytes pass through a counting ForwardingSink, which
 * calls the listener after each chunk. Content type and length come from the wrapped body.
 */
package com.renvaria.core.helper

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.Okio

/**
 * 上传进度: sends the wrapped body and tells the listener how much of it has gone.
 */
class ProgressRequestBody(private val body: RequestBody, private val loadingListener: LoadingListener) : RequestBody() {

    interface LoadingListener {
        fun onLoading(total: Long, loaded: Long, done: Boolean)

        /**
         * For a total of 100, loaded 100 reports done. An unknown length of -1 makes every call
         * report done.
         */
        fun onProgress(loaded: Long, total: Long) = onLoading(total, loaded, loaded >= total)
    }

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var loaded = 0L
        val countingSink = Okio.buffer(object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                loaded += byteCount
                loadingListener.onLoading(total, loaded, loaded == total)
            }
        })
        body.writeTo(countingSink)
        // The counting sink is buffered. Without this flush the last bytes, and the final
        // callback, could stay in the buffer.
        countingSink.flush()
    }
}
