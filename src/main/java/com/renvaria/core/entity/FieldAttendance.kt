/*
 * Gson-mapped wrapper for one field attendance record. The outer class extends BaseNetworkRequest
 * and holds the nested Data under the JSON "data" key.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class FieldAttendance(
    @SerializedName("data") var `data`: Data?
) : BaseNetworkRequest() {
    /**
     * Here id is a String while companyId and userId are Int. departArray stays a raw String
     * rather than a parsed list, and photoId is a mutable list of Ints.
     */
    data class Data(
        @SerializedName("id") var id: String?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("updateDate") var updateDate: Long?,
        @SerializedName("companyId") var companyId: Int?,
        @SerializedName("userId") var userId: Int?,
        @SerializedName("departArray") var departArray: String?,
        @SerializedName("remark") var remark: String?,
        @SerializedName("position") var position: String?,
        @SerializedName("date") var date: String?,
        @SerializedName("photoId") var photoId: MutableList<Int>?
    )
}
