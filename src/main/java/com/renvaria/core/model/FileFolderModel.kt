/*
 * Maps one JSON record to nullable company, key and parent ids, a name and a type through Gson
 * serialized names.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class FileFolderModel(
    @SerializedName("companyId")
    var companyId: Long?,

    @SerializedName("keyId")
    var keyId: Long?,

    @SerializedName("name")
    var name: String?,

    @SerializedName("parentId")
    var parentId:Long?,

    @SerializedName("type")
    var type:String?
    )
