/*
 * Carries only a child task id and its title, mapped by Gson.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class ChildTaskTitle(
    @SerializedName("id") var id: Long?,
    @SerializedName("title") var title: String?
)
