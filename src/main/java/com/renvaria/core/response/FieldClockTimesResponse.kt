/*
 * Reads a single integer from "data", which stays 0 when absent.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

data class FieldClockTimesResponse(
    @SerializedName("data")
    val data: Int = 0,
) : BaseHttpResponse()
