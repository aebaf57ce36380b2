/*
 * Carries a file's id and name with its root parent id, all nullable and defaulting to null.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class FileNameModel(
    @SerializedName("fileId")
    var fileId: Long? = null,
    @SerializedName("fileName")
    var fileName: String? = null,
    @SerializedName("rootParentId")
    var rootParentId: Long? = null,
)
