/*
 * Response wrapper carrying a list of TaskComment objects in its data field.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class TaskCommentsRequest(
        @SerializedName("data")
        var data: List<TaskComment>?
): BaseNetworkRequest() {
}
