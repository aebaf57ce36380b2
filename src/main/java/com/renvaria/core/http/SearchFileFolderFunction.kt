/*
 * Builds a file and folder search request and returns the Observable from one of two search
 * endpoints. The constructor supplies the key id, name, type and root parent id, and the string
 * passed to apply takes part in choosing the endpoint.
 */
package com.renvaria.core.http

import com.renvaria.core.entity.FilesAndFolders
import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.FileSearchModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.norridor.net.http.Net

internal class SearchFileFolderFunction(
    private val keyId: Long?,
    private val name: String?,
    private val type: String?,
    private val rootParentId: Long?,
) : Function<String, Observable<FilesAndFolders>> {

    override fun apply(t: String): Observable<FilesAndFolders> {
        val requestBody = RequestBodyHelper.createJsonBody(
            FileSearchModel(
                keyId ?: BaseParameters.userId,
                name,
                type,
                rootParentId
            )
        )

        // The string passed to apply is tested here, not the type field. A t of "3" goes to the
        // personal search, and so does a type of "2" when companyId is null; any other case goes
        // to searchFileFolder.
        if (t == "3" || (type == "2" && BaseParameters.companyId == null)) {
            return Net.getService(Service::class.java)
                .searchPersonalFileFolder(requestBody)
        }

        return Net.getService(Service::class.java).searchFileFolder(requestBody)

    }
}
