/*
 * Response wrapper whose data field holds a list of ProjectTaskLabel items, or null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class TagListResponse(
        @SerializedName("data")
        var data: List<ProjectTaskLabel>?
): BaseNetworkRequest() {
}
