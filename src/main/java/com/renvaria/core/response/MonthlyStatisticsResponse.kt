/*
 * Holds one month's attendance counts, which Gson reads from the reply's "data" object, on the
 * shared network request base type.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class MonthlyStatisticsResponse(
    @SerializedName("data")
    var data: Data = Data()
) : BaseNetworkRequest() {
    /**
     * Every count defaults to zero, so a key missing from the JSON leaves its field at 0.
     */
    data class Data(
        @SerializedName("monthEarly")
        var monthEarly: Int = 0,

        @SerializedName("monthFailAttendance")
        var monthFailAttendance: Int = 0,

        @SerializedName("monthLater")
        var monthLater: Int = 0,

        @SerializedName("monthOutside")
        var monthOutside: Int = 0,

        @SerializedName("monthPeople")
        var monthPeople: Int = 0,

        @SerializedName("monthSignIn")
        var monthSignIn: Int = 0
    )
}
