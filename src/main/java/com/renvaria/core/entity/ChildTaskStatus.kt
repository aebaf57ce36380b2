/*
 * Carries only a child task id and its integer status, mapped by Gson.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class ChildTaskStatus(
    @SerializedName("id") var id: Long?,
    @SerializedName("status") var status: Int?
)
