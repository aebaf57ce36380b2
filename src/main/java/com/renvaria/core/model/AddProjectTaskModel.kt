package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

//新增项目任务model
data class AddProjectTaskModel(
    @SerializedName("title")
    var title: String,
    @SerializedName("projectId")
    var projectId: Long?,
    @SerializedName("panelId")
    var panelId: Long?,
    @SerializedName("description")
    var description:String? = null,
    @SerializedName("priority")
    var priority: Int = 1,
    @SerializedName("assigneeId")
    var assigneeId: Long?= null,
    @SerializedName("dateDue")
    var dateDue:Long? = null,
    @SerializedName("dateStart")
    var dateStart: Long? = null,
    @SerializedName("followers")
    var followers: MutableList<String> = mutableListOf()
) {
}
