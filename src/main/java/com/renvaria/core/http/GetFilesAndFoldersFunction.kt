/*
 * Loads the files and folders under parentId as an RxJava Function, choosing between the personal
 * listing call and the company one.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import io.reactivex.Observable
import io.reactivex.functions.Function

import org.norridor.net.http.Net

/**
 * it 为 3，或者 type 为 2 且没有公司 id 时，请求个人空间的文件和文件夹
 */

internal class GetFilesAndFoldersFunction(
    private val type: Int,
    private val parentId: Long,
    private val keyId: Long?,
    private val rootParentId: Long
) :
    Function<Int, Observable<FilesAndFolders>> {
    @Throws(Exception::class)
    override fun apply(it: Int): Observable<FilesAndFolders> {

        // && binds before ||; for example input 2 with type 2 goes personal only while companyId
        // is null, otherwise to the company call.
        return if (it == 3 || type == 2 && BaseParameters.companyId == null) {
            // The personal call takes no rootParentId; only the company call sends it.
            Net.getService(Service::class.java).personalFileAndFolder(parentId, keyId, type)
        } else {
            Net.getService(Service::class.java).getNewFilesAndFolders(
                keyId,
                type,
                parentId,
                rootParentId
            )
        }
    }

}
