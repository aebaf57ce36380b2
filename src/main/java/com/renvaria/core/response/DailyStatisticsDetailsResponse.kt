/*
 * Holds daily statistics details decoded by Gson: a list of entries, each with a user name,
 * avatar, department and list of reason strings.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class DailyStatisticsDetailsResponse(
    @SerializedName("data")var data: List<Data>?
): BaseNetworkRequest() {
    data class Data(
        @SerializedName("avatar") var avatar: String?,
        @SerializedName("department") var department: String?,
        @SerializedName("reason") var reason: ArrayList<String>?,
        @SerializedName("userName") var userName: String?
    )
}
