/*
 * Turns a space code into a delete request for the given folders and files inside an RxJava chain,
 * sending one JSON FileDelModel body to either the personal or the company endpoint.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.FileDelModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net

/**
 * 删除文件和文件夹
 */


internal class DeleteFileAndFolderFunction(
    private val keyId: Long?,
    private val type: String,
    private val rootParentId: Long?,
    private val dirs: List<Long>,
    private val files: List<Long>
) : Function<String, Observable<BaseNetworkRequest>> {
    @Throws(Exception::class)
    override fun apply(it: String): Observable<BaseNetworkRequest> {
        val body = RequestBodyHelper.createJsonBody(
            FileDelModel(
                keyId,
                type,
                rootParentId,
                dirs,
                files
            )
        )
        // Both the input and type are strings compared to "3" and "2"; && binds before ||, so
        // input "3" always goes personal, while type "2" goes personal only while companyId is
        // null.
        return if (it == 3.toString() || type == 2.toString() && BaseParameters.companyId == null) {
            Net.getService(Service::class.java).deletePersonalFileAndFolder(body)
        } else {
            Net.getService(Service::class.java).deleteFileAndFolder(body)
        }
    }

}
