package org.norridor.common.net

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.norridor.common.manager.DownloadManager
import java.io.File

/**
 * Follows one download: the bytes written so far, then the finished file; cancel() stops it.
 */
class DownloadObserver(
    private val file: File,
    private val total: Long,
    private val listener: DownloadManager.OnDownloadListener
) : Observer<Long> {

    private var disposable: Disposable? = null

    override fun onSubscribe(d: Disposable) {
        disposable = d
        listener.onStart()
    }

    override fun onNext(downloaded: Long) {
        listener.onProgress(downloaded, if (total > 0) total else downloaded)
    }

    override fun onError(e: Throwable) {
        listener.onFailure(e)
    }

    override fun onComplete() {
        listener.onSuccess(file)
    }

    fun cancel() {
        disposable?.dispose()
    }
}
