/*
 * Ignores its string input and returns FileInterface.checkFile for the stored path and dirId.
 */
package com.renvaria.core.http

import io.reactivex.functions.Function
import java.io.File

internal class UploadFileCheckFunction(private val path: String, private val dirId: Long) :
    Function<String, File> {
    override fun apply(t: String): File {
        return FileInterface.checkFile(path, dirId)
    }
}
