package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

//新增任务板块model
data class AddPanelModel(
    @SerializedName("labelName")
    var labelName: String?,
    @SerializedName("projectId")
    var projectId: Long?
) {
}
