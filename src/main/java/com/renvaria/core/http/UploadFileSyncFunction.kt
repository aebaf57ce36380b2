/*
 * Hands each FileModel, together with the stored type and rootFolderId, to
 * FileInterface.syncUpToServer and returns its Observable of FileResponse.
 */
package com.renvaria.core.http

import com.renvaria.core.model.FileModel
import com.renvaria.core.response.FileResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

internal class UploadFileSyncFunction(private val type: Int, private val rootFolderId: Long) :
    Function<FileModel, Observable<FileResponse>> {
    override fun apply(model: FileModel): Observable<FileResponse> {
        return FileInterface.syncUpToServer(model, type, rootFolderId)
    }

}
