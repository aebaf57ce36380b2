/*
 * Models a JSON reply that Gson maps into one nullable Data object holding a single user's monthly
 * attendance summary. Every field is a nullable var, so a key missing from the payload stays null
 * and callers must check before use.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.User
import org.norridor.net.base.BaseNetworkRequest

data class PersonalMonthlyStatisticsResponse(
    @SerializedName("data")
    var `data`: Data?
) : BaseNetworkRequest() {

    /**
     * Counts such as earlyNum, laterNum and failAttendanceTimes are Int, while the matching Array
     * fields arrive as plain Strings, so any list inside them must be parsed by the caller; user
     * nests a full User object beside the flat userId and userName.
     */
    data class Data(
        @SerializedName("addWork")
        var addWork: Int?,
        @SerializedName("approvalArray")
        var approvalArray: String?,
        @SerializedName("attendanceSuccess")
        var attendanceSuccess: Int?,
        @SerializedName("attendanceTimes")
        var attendanceTimes: Int?,
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("createDate")
        var createDate: String?,
        @SerializedName("departName")
        var departName: String?,
        @SerializedName("earlyArray")
        var earlyArray: String?,
        @SerializedName("earlyNum")
        var earlyNum: Int?,
        @SerializedName("failAttendanceArray")
        var failAttendanceArray: String?,
        @SerializedName("failAttendanceTimes")
        var failAttendanceTimes: Int?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("laterArray")
        var laterArray: String?,
        @SerializedName("laterNum")
        var laterNum: Int?,
        @SerializedName("leaveNum")
        var leaveNum: Int?,
        @SerializedName("outsideTimes")
        var outsideTimes: Int?,
        @SerializedName("reportId")
        var reportId: Int?,
        @SerializedName("restArray")
        var restArray: String?,
        @SerializedName("retroactiveNum")
        var retroactiveNum: Int?,
        @SerializedName("sex")
        var sex: String?,
        @SerializedName("user")
        var user: User?,
        @SerializedName("userId")
        var userId: Int?,
        @SerializedName("userName")
        var userName: String?
    )
}
