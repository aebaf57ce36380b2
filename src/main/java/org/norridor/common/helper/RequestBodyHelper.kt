/*
 * Creates OkHttp request bodies and multipart parts: Gson-serialized JSON, files typed by their
 * detected MIME type, progress-reporting wrappers around another body, and plain string form
 * fields.
 */
package org.norridor.common.helper

import com.google.gson.Gson
import com.renvaria.core.helper.ProgressRequestBody
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.norridor.common.util.FileUtils
import java.io.File

object RequestBodyHelper {

    /**
     * Serializes with a new Gson on each call; a null argument is sent as the JSON literal null.
     */
    fun createJsonBody(any: Any?): RequestBody {
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(any))
    }

    fun createFileBody(file: File): RequestBody =
        RequestBody.create(MediaType.parse(FileUtils.getMimeType(file)), file)

    fun createProgressBody(body: RequestBody, loadingListener: ProgressRequestBody.LoadingListener): RequestBody =
        ProgressRequestBody(body, loadingListener)

    /** A plain form field. */
    fun createPart(name: String, value: Any): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, value.toString())
}
