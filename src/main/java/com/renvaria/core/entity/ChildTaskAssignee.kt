/*
 * Carries only a child task id and an assignee id, mapped by Gson.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class ChildTaskAssignee(
    @SerializedName("id") var id: Long?,
    @SerializedName("assigneeId") var assigneeId: Long?
)
