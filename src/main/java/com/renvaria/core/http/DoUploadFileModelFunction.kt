/*
 * Registers a stored file with the server by copying its details (md5, CDN bucket and key, URLs,
 * name, size) from QiNiuDataModel into a FileModel and posting it as JSON. The Int passed to apply
 * is not read; the constructor's type and BaseParameters.companyId choose between the personal and
 * the company endpoint.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.FileModel
import com.renvaria.core.model.QiNiuDataModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.FileResponse
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.norridor.net.http.Net

/**
 * 清单:
 * type:2,上传到公司
 * type:3,上传个人
 */

internal class DoUploadFileModelFunction(
    private val qiNiuDataModel: QiNiuDataModel,
    private val type: Int,
    private val keyId: Long?,
    private val dirId: Long?,
    private val rootFolderId: Long?
) :
    Function<Int, Observable<FileResponse>> {
    @Throws(Exception::class)
    override fun apply(it: Int): Observable<FileResponse> {
        // companyId is read from BaseParameters when this runs.
        val model = FileModel(
            md5 = qiNiuDataModel.md5,
            cdnBucket = qiNiuDataModel.cdnBucket,
            cdnKey = qiNiuDataModel.cdnKey,
            mimeType = qiNiuDataModel.mimeType,
            name = qiNiuDataModel.name,
            type = type,
            url = qiNiuDataModel.url,
            downloadUrl = qiNiuDataModel.downloadUrl,
            companyId = BaseParameters.companyId,
            keyId = keyId,
            folderId = dirId
        )
        // size is copied onto the model apart from the named constructor arguments.
        model.size = qiNiuDataModel.size
        // Example: type 2 with companyId null goes personal, and the model then carries a null
        // companyId; type 2 with a companyId set goes to the company endpoint.
        return if (type == 3 || type == 2 && BaseParameters.companyId == null) {
            Net.getService(Service::class.java)
                .uploadQiNiuPersonalFileModel(RequestBodyHelper.createJsonBody(model))
        } else {
            // A null rootFolderId is sent as 0; the personal branch sends no root folder.
            Net.getService(Service::class.java).uploadQiNiuFileModel(
                rootFolderId ?: 0L,
                RequestBodyHelper.createJsonBody(model)
            )
        }
    }

}
