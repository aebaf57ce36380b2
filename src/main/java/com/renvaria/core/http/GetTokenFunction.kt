/*
 * Turns the token response into an upload record holding the file, target folder ids, a storage
 * key and the response data, and saves it before passing it down the chain.
 */
package com.renvaria.core.http

import com.renvaria.core.database.UploadFileRecode
import com.renvaria.core.response.QiNiuInfoResponse

import io.reactivex.functions.Function

import java.io.File

//获取七牛的token
internal class GetTokenFunction(
    private val file: File,
    private val type: Int,
    private val keyId: Long?,
    private val path: String,
    private val dirId: Long,
    private val rootFolderId: Long
) : Function<QiNiuInfoResponse, UploadFileRecode> {
    @Throws(Exception::class)
    override fun apply(it: QiNiuInfoResponse): UploadFileRecode {

        //用时间戳和文件名拼接 key
        val keySource = "${System.currentTimeMillis()}/${file.name}"
        //插入数据库
        val recode =
            UploadFileRecode.create(file, type, keyId, path, dirId, rootFolderId, keySource, it.data)
        recode.save()

        return recode
    }

}
