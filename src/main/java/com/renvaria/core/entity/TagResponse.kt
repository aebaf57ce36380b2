/*
 * Response wrapper whose data field holds one ProjectTaskLabel, possibly null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class TagResponse(
        @SerializedName("data")
        var data: ProjectTaskLabel?
): BaseNetworkRequest() {
}
