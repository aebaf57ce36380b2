/*
 * Builds a move request for folders and files to destDir inside an RxJava chain, sending one JSON
 * MoveFileModel to either the personal or the company move endpoint.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.MoveFileModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.Function

import java.util.ArrayList

import org.norridor.net.http.Net

/**
 * 移动文件和文件夹
 */

internal class MoveFileAndFolderFunction(
    private val destDir: Long?,
    private val rootParentId: Long?,
    private val dirs: List<Long>?,
    private val files: List<Long>?,
    private val type: String
) :
    Function<String, Observable<FilesAndFolders>> {

    @Throws(Exception::class)
    override fun apply(it: String): Observable<FilesAndFolders> {
        // Null id lists become empty ones, so the body always carries both lists.
        val beanDir = dirs ?: ArrayList()
        val beanFile = files ?: ArrayList()

        val body = RequestBodyHelper.createJsonBody(
            MoveFileModel(
                destDir,
                rootParentId,
                beanDir,
                beanFile
            )
        )

        // The input and type are strings compared to "3" and "2"; && binds first, so type "2" goes
        // personal only while companyId is null.
        return if (it == 3.toString() || type == 2.toString() && BaseParameters.companyId == null) {
            Net.getService(Service::class.java)
                .movePersonalFileAndFolder(body)
        } else {
            Net.getService(Service::class.java).moveFileAndFolder(body)
        }


    }

}
