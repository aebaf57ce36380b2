/*
 * Sends a new name for one item as a JSON FileNameModel, as an RxJava Function whose Boolean input
 * is not read.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.FileNameModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.FileResponse
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.norridor.net.http.Net

/**
 * rootFolderId goes into the body for both endpoints.
 */
internal class RenameFileFunction(
    private val id: Long?,
    private val fileName: String,
    private val rootFolderId: Long,
    private val type: Int
) :
    Function<Boolean, Observable<FileResponse>> {
    @Throws(Exception::class)
    override fun apply(it: Boolean): Observable<FileResponse> {
        val body =
            RequestBodyHelper.createJsonBody(
                FileNameModel(
                    id,
                    fileName,
                    rootFolderId
                )
            )
        // type uses Int codes: 3 goes to the personal endpoint, 2 does too while
        // BaseParameters.companyId is null, and any other value goes to the company endpoint.
        return if (type == 3 || type == 2 && BaseParameters.companyId == null) {
            Net.getService(Service::class.java)
                .updatePersonalFilesName(body)
        } else {
            Net.getService(Service::class.java).updateFilesName(body)
        }
    }
}
