/*
 * Request body for creating a task, written by Gson under each @SerializedName key.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * Only title is required; both ids must be passed but may be null, priority defaults to 1, and
 * followers starts empty.
 */
data class AddDeskTaskModel(
    // 所属企业ID
    @SerializedName("companyId")
    var companyId: Long?,
    // 所属项目ID
    @SerializedName("projectId")
    var projectId: Long?,
    // 任务的标题（必填项）
    @SerializedName("title")
    var title: String,
    // 任务的描述用于记录任务的详细信息
    @SerializedName("description")
    var description: String? = null,
    // 任务的优先级 0低，1中，2高 默认等级1
    @SerializedName("priority")
    var priority: Int = 1,
    // 任务的负责人id
    @SerializedName("assigneeId")
    var assigneeId: Long? = null,
    // 任务的截止日期传递日期的毫秒格式
    @SerializedName("dateDue")
    var dateDue: Long? = null,
    // 任务的参与人
    @SerializedName("followers")
    var followers: List<String> = arrayListOf()
)
