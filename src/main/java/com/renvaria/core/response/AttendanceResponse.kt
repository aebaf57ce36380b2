/*
 * Maps an attendance record response from JSON through Gson, with every field held as a nullable
 * String under the key named in its @SerializedName, inside a nullable data wrapper that must be
 * null-checked before use.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseHttpResponse

data class AttendanceResponse(
        @SerializedName("data")
        var data: Data?) : BaseHttpResponse() {

    /**
     * Unlike the settings payload, this class is not Parcelable and has no custom serialization
     * beyond the Gson key mapping.
     */
    data class Data(
            @SerializedName("allTimes")
            var allTimes: String?,
            @SerializedName("attendanceDate")
            var attendanceDate: String?,
            @SerializedName("companyId")
            var companyId: String?,
            @SerializedName("createDate")
            var createDate: String?,
            @SerializedName("id")
            var id: String?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("nextType")
            var nextType: String?,
            @SerializedName("signResult")
            var signResult: String?,
            @SerializedName("status")
            var status: String?,
            @SerializedName("time")
            var time: String?,
            @SerializedName("userId")
            var userId: String?
    )
}
