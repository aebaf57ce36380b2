/*
 * Gson maps the response's "data" object to one ChildTask, which stays null when the key is
 * absent.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.ChildTask
import org.norridor.net.base.BaseNetworkRequest

data class ChildTaskAddingResponse(
    @SerializedName("data")
    var data: ChildTask?
): BaseNetworkRequest()
