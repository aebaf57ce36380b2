/*
 * Describes a personal attendance response. Gson fills data with one Data entry per JSON array
 * element, copying each annotated key into its property. Every property is nullable, so a key
 * missing from the JSON leaves that property null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

class PersonalAttendanceRecord(
    @SerializedName("data")
    var data: MutableList<Data>?
) : BaseNetworkRequest() {

    /**
     * Dates and times are kept as the raw strings received, and nothing in this class parses them.
     */
    data class Data(
        @SerializedName("allTimes")
        var allTimes: Int?,
        @SerializedName("attendanceDate")
        var attendanceDate: String?,
        @SerializedName("companyId")
        var companyId: String?,
        @SerializedName("createDate")
        var createDate: String?,
        @SerializedName("updateDate")
        var updateDate: String?,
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
        var userId: String?)
}
