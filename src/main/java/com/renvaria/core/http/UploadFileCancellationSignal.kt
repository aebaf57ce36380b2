package com.renvaria.core.http

import android.util.Log
import com.qiniu.android.storage.UpCancellationSignal
import com.renvaria.core.database.UploadFileRecode

/**
 * When the Qiniu SDK polls this signal, cancelAction decides whether to cancel. A true answer sets
 * the record's status to 2 and saves it, and does so on each poll that returns true. A null action
 * or a null result counts as not cancelled.
 */
internal class UploadFileCancellationSignal(private val cancelAction: (() -> Boolean)?, private val recode: UploadFileRecode) : UpCancellationSignal {
    override fun isCancelled(): Boolean {
        val isCancel = cancelAction?.invoke()

        if (isCancel == true) {
            Log.e("FileInterface", "取消上传")
            recode.status = 2
            recode.save()
        }

        return isCancel ?: false
    }

}
