/*
 * Carries daily attendance counts parsed by Gson, nested under the JSON key "data".
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class DailyStatisticsResponse(
    @SerializedName("data") var data: Data = Data()
) : BaseNetworkRequest() {


    /**
     * Every parameter has a default, so a no-argument constructor exists and any count missing
     * from the JSON stays 0.
     */
    data class Data(
        @SerializedName("early") var early: Int = 0,
        @SerializedName("failAttendance") var failAttendance: Int = 0,
        @SerializedName("later") var later: Int = 0,
        @SerializedName("outsideAttendance") var outsideAttendance: Int = 0,
        @SerializedName("signIn") var signIn: Int = 0,
        @SerializedName("signOut") var signOut: Int = 0,
        @SerializedName("userCount") var userCount: Int = 0
    )
}
