package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.RootFolderInfo

//根目录新增文件夹
data class AddRootFileFolderModel(
    @SerializedName("adminId")
    var adminId: Long?,
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("keyId")
    var keyId: Long?,
    @SerializedName("type")
    var type: String?,
    @SerializedName("fileFolderName")
    var fileFolderName: String?,
    @SerializedName("powerUserInfoList")
    var powerUserInfoList: MutableList<RootFolderInfo.FolderMember>?
) {
}
