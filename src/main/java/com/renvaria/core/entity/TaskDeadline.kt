/*
 * Carries a task's nullable due date from the JSON key dateDue.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class TaskDeadline(
        @SerializedName("dateDue")
        var dateDue: Long?
) {
}
