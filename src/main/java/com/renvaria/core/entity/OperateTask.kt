/*
 * Wraps a single Task that Gson reads from the response's "data" key.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class OperateTask(
        @SerializedName("data")
        val task:Task
) :BaseNetworkRequest()
