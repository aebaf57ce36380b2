/*
 * On each progress report from the SDK, stores the progress value in the record and saves it. It
 * then passes bytes done and the total size to the optional listener.
 */
package com.renvaria.core.http

import android.util.Log
import com.qiniu.android.storage.UpProgressHandler
import com.renvaria.core.database.UploadFileRecode
import com.renvaria.core.helper.ProgressRequestBody

internal class UploadFileProgressHandler(private val recode: UploadFileRecode,private val loadingListener: ProgressRequestBody.LoadingListener?) : UpProgressHandler{
    override fun progress(key: String?, percent: Double) {
        Log.e("FileInterface", "percent=${percent} size=${recode.size}")
        recode.percent = percent
        recode.save()
        // The code treats percent as a fraction of the size. For example, 0.25 of a size of 4000
        // reports 1000 of 4000, with the product truncated by toLong.
        loadingListener?.onProgress((percent * recode.size).toLong(), recode.size)
    }
}
