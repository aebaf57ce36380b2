/*
 * Maps a paged JSON response of activity entries onto Kotlin objects through Gson, with
 * @SerializedName binding each snake_case or camelCase key. Dynamic wraps one Data page of paging
 * counts and Row entries, each pointing to a Creator, four Item references and an
 * AttendanceOutside. Every property is nullable, so absent keys leave nulls for callers to check.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class Dynamic(
    @SerializedName("data")
    var `data`: Data?
) : BaseNetworkRequest() {
    /**
     * Both rows and its elements may be null, so readers must check both levels before using an
     * entry.
     */
    data class Data(
        @SerializedName("total")
        var total: Int?,
        @SerializedName("pageNo")
        var pageNo: Int?,
        @SerializedName("pages")
        var pages: Int?,
        @SerializedName("rows")
        var rows: List<Row?>?
    )

    data class Row(
        @SerializedName("originator_type")
        var originatorType: String?,
        @SerializedName("creator")
        var creator: Creator?,
        @SerializedName("create_time")
        var createTime: Long?,
        @SerializedName("action")
        var action: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("ori_task")
        var oriTask: Item?,
        @SerializedName("project")
        var project: Item?,
        @SerializedName("approval_template")
        var approvalTemplate: Item?,
        @SerializedName("company_manager")
        var companyManager: Item?,
        @SerializedName("attendance_outside")
        var attendanceOutside: AttendanceOutside?,
        @SerializedName("content")
        var content: String?
    )

    data class Creator(
        @SerializedName("name")
        var name: String?,
        @SerializedName("mobile")
        var mobile: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("email")
        var email: String?
    )

    /**
     * The task, project, approval template and company manager references on a Row share this
     * shape; companyId is a String while id is a Long.
     */
    data class Item(
        @SerializedName("companyId")
        var companyId: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("id")
        var id: Long?
    )

    data class AttendanceOutside(
        @SerializedName("address")
        var address: String?,
        @SerializedName("id")
        var id: Long?
    )
}
