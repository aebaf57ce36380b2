/*
 * Gson maps the "data" array to a list of ChildTask objects, and the list is null if the key is
 * absent.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.ChildTask
import org.norridor.net.base.BaseNetworkRequest

data class ChildTaskListResponse(
    @SerializedName("data")
    var data: List<ChildTask>?
): BaseNetworkRequest()
