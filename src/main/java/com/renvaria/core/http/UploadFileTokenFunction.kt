/*
 * Takes a File and returns FileInterface.getToken's Observable of UploadFileRecode. It passes the
 * stored path, dirId, type, keyId and rootFolderId along with that file.
 */
package com.renvaria.core.http

import com.renvaria.core.database.UploadFileRecode
import io.reactivex.Observable
import io.reactivex.functions.Function
import java.io.File

internal class UploadFileTokenFunction(
    private val path: String,
    private val dirId: Long,
    private val type: Int,
    private val keyId: Long?,
    private val rootFolderId: Long
) :
    Function<File, Observable<UploadFileRecode>> {
    override fun apply(t: File): Observable<UploadFileRecode> =
        FileInterface.getToken(path, dirId, t, type, keyId, rootFolderId)

}
