/*
 * Holds search criteria for files or folders, serialized by Gson under the shown JSON keys; any
 * field may be null.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class FileSearchModel(
    /**文件夹id或文件id*/
    @SerializedName("keyId")
    var keyId: Long?,
    /**名称关键字*/
    @SerializedName("name")
    var name: String?,
    /**文件类型*/
    @SerializedName("type")
    var type: String?,

    @SerializedName("rootParentId")
    var rootParentId: Long?
)
