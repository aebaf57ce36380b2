/*
 * Response wrapper carrying a single TaskComment in its data field, possibly null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class TaskCommentRequest(
        @SerializedName("data")
        var data: TaskComment?
): BaseNetworkRequest() {
}
