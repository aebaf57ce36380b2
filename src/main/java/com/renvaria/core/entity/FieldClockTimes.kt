/*
 * Gson-mapped response whose only payload is a nullable integer under data.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class FieldClockTimes(@SerializedName(value = "data") val data: Int?): BaseNetworkRequest()
