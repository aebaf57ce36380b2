/*
 * Upload record persisted through LitePal, holding a file's metadata, progress percentage, target
 * folder ids, status and upload credentials. The companion's create factory builds a fresh record
 * from a File and optional QiNiuInfoResponse.Data.
 */
package com.renvaria.core.database

import com.renvaria.core.response.QiNiuInfoResponse
import org.norridor.common.util.FileUtils
import org.litepal.crud.LitePalSupport
import java.io.File

data class UploadFileRecode(
    var type: Int,
    var keyId: Long?,
    var percent: Double,
    var path: String,
    var dirId: Long,
    var rootFolderId: Long,
    var status: Int,
    var size: Long,
    var name: String,
    var mimetype: String,
    var uploadKey: String?,
    var uploadToken: String?,
    var baseUrl: String?,
    var bucket: String?,
) : LitePalSupport() {

    companion object {

        const val STATUS_UPLOADING = 1

        const val STATUS_STOP = 2

        const val STATUS_COMPLETE = 3

        fun create(
            file: File,
            type: Int,
            keyId: Long?,
            path: String,
            dirId: Long,
            rootFolderId: Long,
            uploadKey: String?,
            info: QiNiuInfoResponse.Data?,
        ): UploadFileRecode {

            // Size and name are read from the file when the record is created; a file that does
            // not exist gives length 0.
            val size = file.length()
            val name = file.name
            val mimeType = FileUtils.getMimeType(file)
            val uploadToken = info?.token
            val baseUrl = info?.baseUrl
            val bucket = info?.bucket

            // New records start at percent 0.0 and status 1, the value of STATUS_UPLOADING. A null
            // info leaves uploadToken, baseUrl and bucket null.
            return UploadFileRecode(type, keyId, 0.0, path, dirId, rootFolderId, 1, size, name, mimeType, uploadKey, uploadToken, baseUrl, bucket)
        }

    }

}
