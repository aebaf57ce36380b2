/*
 * Handles the end of a Qiniu upload and reports the result on the PublishSubject. On success it
 * builds a FileModel from the local file, the saved record and the stored type, keyId and dirId.
 * It then deletes the record and emits the model followed by completion. On failure it emits an
 * error that carries the SDK's error text.
 */
package com.renvaria.core.http

import android.util.Log
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.UpCompletionHandler
import com.renvaria.core.database.UploadFileRecode
import com.renvaria.core.model.FileModel
import com.renvaria.core.parameters.BaseParameters
import org.norridor.common.util.FileUtils
import io.reactivex.subjects.PublishSubject
import java.io.File
import org.json.JSONObject

internal class UploadFileCompletionHandler(private val file: File,private val recode: UploadFileRecode,private val type: Int,private val keyId: Long?,private val dirId: Long,private val publishSubject: PublishSubject<FileModel>) : UpCompletionHandler{
    override fun complete(key: String?, info: ResponseInfo?, response: JSONObject?) {
        if (info!!.isOK) {
            val name = file.name
            // The URL joins the record's baseUrl and the response's "key" with a slash. For
            // example, baseUrl B and key K give B/K, and downloadUrl becomes B/K?attname=.
            val url = recode.baseUrl + "/" + response!!.getString("key")
            val downloadUrl = "$url?attname="
            val fileModel = FileModel(
                FileUtils.getFileMd5Value(file),
                recode.bucket,
                recode.uploadKey,
                FileUtils.getMimeType(file),
                name,
                type,
                url,
                downloadUrl,
                BaseParameters.companyId,
                null,
                keyId,
                dirId
            )

            // The size is taken from the record; it is not measured from the file.
            fileModel.size = recode.size
            recode.status = 3

            recode.delete()
            Log.e("FileInterface", "上传完成")
            publishSubject.onNext(fileModel)
            publishSubject.onComplete()
        } else {
            Log.e("FileInterface", "上传失败 code=${info.statusCode} msg=${info.error}")
            // Only onError is sent here. The record is not deleted on this path.
            publishSubject.onError(RuntimeException(info.error))
        }
    }
}
