/*
 * Fields for changing a task's assignee, due time and priority, serialized by Gson; each may be
 * null.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class ModifyTaskDetailsModel(
    /**受托人(执行者)ID*/
    @SerializedName("assigneeId")
    var assigneeId: Long?,
    /**截止时间*/
    @SerializedName("dateDue")
    var dateDue: Long?,
    @SerializedName("priority")
    var priority: Int?
)
