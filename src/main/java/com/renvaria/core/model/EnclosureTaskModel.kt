package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters

/**
 * 任务附件对象
 **/
data class EnclosureTaskModel(

        @SerializedName("cdnBucket")
        var cdnBucket: String?,
        @SerializedName("cdnKey")
        var cdnKey: String?,
        @SerializedName("mimetype")
        var mineType: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("size")
        var size: Long?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("url")
        var url: String?,
        @SerializedName("downloadUrl")
        var downloadUrl: String? = url+"?attname=",
        @SerializedName("companyId")
        val companyId: Long? = BaseParameters.companyId,
        @SerializedName("id")
        var id: String? = null,
        @SerializedName("keyId")
        var keyId: Long? = null
) {

}
