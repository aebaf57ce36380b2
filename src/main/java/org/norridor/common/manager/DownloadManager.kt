package org.norridor.common.manager

import android.support.v4.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.norridor.common.net.DownloadObserver
import java.io.File
import java.io.IOException

/**
 * Downloads a file into a folder, reporting progress on the main thread. A file that is already
 * there with the expected size is not fetched again (onDownloaded).
 */
object DownloadManager {

    interface OnDownloadListener {
        fun onStart()
        fun onProgress(fileDownloadedSize: Long, total: Long)
        fun onSuccess(file: File)
        fun onFailure(e: Throwable)
        fun onDownloaded(file: File)
    }

    private val client by lazy { OkHttpClient() }

    fun downLoadFile(activity: FragmentActivity, url: String?, size: Long, dir: String, name: String?,
                     listener: OnDownloadListener): DownloadObserver {
        val fileName = name?.takeIf { it.isNotBlank() }
            ?: url?.substringBefore('?')?.substringAfterLast('/')?.takeIf { it.isNotBlank() } ?: "download"
        val file = File(dir, fileName)
        val observer = DownloadObserver(file, size, listener)
        if (file.isFile && (size <= 0 || file.length() == size)) {
            listener.onDownloaded(file)
            return observer
        }
        Observable.create<Long> { emitter ->
            if (url.isNullOrBlank()) throw IOException("No download address")
            val call = client.newCall(Request.Builder().url(url).build())
            emitter.setCancellable { call.cancel() }
            try {
                call.execute().use { response ->
                    if (!response.isSuccessful) throw IOException("HTTP ${response.code()}")
                    val part = File(dir, "$fileName.part")
                    var downloaded = 0L
                    response.body()!!.byteStream().use { input ->
                        part.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                downloaded += read
                                emitter.onNext(downloaded)
                            }
                        }
                    }
                    if (!part.renameTo(file)) throw IOException("Can't write $file")
                }
            } catch (e: IOException) {
                if (emitter.isDisposed) return@create
                throw e
            }
            emitter.onComplete()
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        return observer
    }
}
