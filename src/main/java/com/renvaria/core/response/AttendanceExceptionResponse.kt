/*
 * Gson model for attendance exceptions, each with a date, a time and a reason as nullable strings.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/**
 * The list itself may be null when the response has no data field.
 */
data class AttendanceExceptionResponse(@SerializedName("data") var data: List<Data>?) : BaseNetworkRequest() {

    data class Data(@SerializedName("date") var date: String?,
                @SerializedName("reason") var reason: String?,
                @SerializedName("time") var time: String?)
}
