/*
 * Builds a folder rename request and returns the Observable from the chosen service endpoint. The
 * Int input to apply is ignored; the folder id, the new name, the root parent id and the type all
 * come from the constructor.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import com.renvaria.core.model.UpdateFileFolderNameModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import io.reactivex.Observable
import io.reactivex.functions.Function
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net

internal class RenameFolderFunction(
    private val folderId: Long?,
    private val folderName: String?,
    private val rootParentId: Long?,
    private val type: Int
) : Function<Int, Observable<BaseNetworkRequest>> {
    override fun apply(t: Int): Observable<BaseNetworkRequest> {
        val requestBody = RequestBodyHelper.createJsonBody(
            UpdateFileFolderNameModel(
                folderId,
                folderName,
                rootParentId
            )
        )
        // Type 3 goes to updatePersonalFolder, and so does type 2 when BaseParameters.companyId is
        // null. Every other case goes to updateFileFolders, for example type 1, or type 2 with a
        // companyId set.
        return if (type == 3 || (type == 2 && BaseParameters.companyId == null)) {
            Net.getService(Service::class.java).updatePersonalFolder(requestBody)
        } else
            Net.getService(Service::class.java).updateFileFolders(requestBody)

    }
}
