/*
 * Carries one nullable assignee id, mapped from the JSON key assigneeId.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskAssignee(
        @SerializedName("assigneeId")
        var assigneeId: Long?
) {
}
