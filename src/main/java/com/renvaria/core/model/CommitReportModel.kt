/*
 * Describes the JSON body for submitting a work report: company, receiver and a send flag that
 * defaults to true, with the report detail nested inside. Members in the detail are listed by user
 * id in their own small type.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class CommitReportModel(
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("receiveId")
    var receiveId: Int?,
    @SerializedName("workReportDetail")
    var workReportDetail: WorkReportDetail?,
    @SerializedName("sendOut")
    var sendOut: Boolean = true
){
    /**
     * The defaults on other, problem, provide and type apply only when an instance is built
     * through the Kotlin constructor. Content and theme have no default and must be passed.
     */
    data class WorkReportDetail(
        @SerializedName("appendix")
        var appendix: MutableList<Int>?,
        @SerializedName("companyMemberInfoList")
        var companyMemberInfoList: ArrayList<CompanyMemberInfo>?,
        @SerializedName("content")
        var content: String,
        @SerializedName("departId")
        var departId: Long?,
        @SerializedName("other")
        var other: String?="",
        @SerializedName("problem")
        var problem: String?="",
        @SerializedName("provide")
        var provide: String?="",
        @SerializedName("theme")
        var theme: String,
        @SerializedName("type")
        var type: Int=0
    )

    data class CompanyMemberInfo(
        @SerializedName("userId")
        var userId: Long?
    )
}
