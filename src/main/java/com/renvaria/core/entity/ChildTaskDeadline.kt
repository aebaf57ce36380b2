/*
 * Carries only a child task id and its due date, mapped by Gson.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class ChildTaskDeadline(
    @SerializedName("id") var id: Long?,
    @SerializedName("dateDue") var dateDue: Long?
)
