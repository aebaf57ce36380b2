/*
 * Carries a folder id, its new name and a root parent id for Gson.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable.
 */
data class UpdateFileFolderNameModel(
    @SerializedName("fileFolderId")
    var fileFolderId: Long?,

    @SerializedName("fileFolderName")
    var fileFolderName: String?,

    @SerializedName("rootParentId")
    var rootParentId: Long?,
)
