/*
 * Describes a panel in a project with its name, sort position, type and tasks; taskTotal is stored
 * apart from taskList, so the two are not kept in step.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskPanel(
    @SerializedName("id") var id: Long?,
    @SerializedName("createDate") var createDate: Long?,
    @SerializedName("updateDate") var updateDate: Long?,
    @SerializedName("projectId") var projectId: Long?,
    @SerializedName("labelName") var labelName: String?,
    @SerializedName("sort") var sort: Int?,
    @SerializedName("type") var type: String?,
    @SerializedName("taskList") var taskList: ArrayList<Task>?,
    @SerializedName("taskTotal") var taskTotal: Int?
)
