/*
 * Carries one TaskPanel under the JSON key data, on the shared request base.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class TaskPanelRequest(
    @SerializedName("data") var data: TaskPanel?
) : BaseNetworkRequest()
