/*
 * Gson target for a work report's detail, nested as data.workReportDetail. WorkReport's list rows
 * also use this WorkReportDetail type, so a field added here is parsed in both responses.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/** One work report as its reader sees it. */
class ReportDetail(@SerializedName("data") var data: Data?) : BaseNetworkRequest() {

    data class Data(@SerializedName("workReportDetail") var workReportDetail: WorkReportDetail?)

    data class WorkReportDetail(
        @SerializedName("id") var id: Long?,
        @SerializedName("reporter") var reporter: User?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("content") var content: String?,
        /** "day", "week" or "month" */
        @SerializedName("theme") var theme: String?,
        @SerializedName("company") var company: Company?,
        @SerializedName("enclosureEntityList") var enclosureEntityList: List<EnclosureInfo>?,
        @SerializedName("companyMemberInfoList") var companyMemberInfoList: List<MemberInfo?>?,
        @SerializedName("provide") var provide: String?,
        @SerializedName("problem") var problem: String?,
        @SerializedName("other") var other: String?
    )

    /**
     * Each recipient arrives wrapped in an object with a user field. Both the list and its items
     * may be null.
     */
    data class MemberInfo(@SerializedName("user") var user: User?)
}
