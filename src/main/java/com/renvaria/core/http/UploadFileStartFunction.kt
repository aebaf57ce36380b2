/*
 * Takes an UploadFileRecode and starts its upload through FileInterface.uploadFile, along with the
 * stored type, keyId, dirId, progress listener and cancel check. It returns the PublishSubject of
 * FileModel that the call produces.
 */
package com.renvaria.core.http

import com.renvaria.core.database.UploadFileRecode
import com.renvaria.core.helper.ProgressRequestBody
import com.renvaria.core.model.FileModel
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject

internal class UploadFileStartFunction(
    private val type: Int,
    private val keyId: Long?,
    private val dirId: Long,
    private val loadingListener: ProgressRequestBody.LoadingListener?,
    private val cancelAction: (() -> Boolean)?
) : Function<UploadFileRecode, PublishSubject<FileModel>> {
    override fun apply(t: UploadFileRecode): PublishSubject<FileModel> =
        FileInterface.uploadFile(t, type, keyId, dirId, loadingListener, cancelAction)


}
