/*
 * Gson-mapped model of a created-application response. The outer object extends BaseNetworkRequest
 * and wraps a nullable data block with the application's ids, approvers, copied users, state,
 * template and submitted form fields. All fields are nullable, so missing keys stay null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class ApplicationCreation(
    @SerializedName("data")
    var `data`: Data?
) : BaseNetworkRequest() {
    /**
     * The id lists are List<Int?>, so single entries can be null as well as the whole list.
     */
    data class Data(
        @SerializedName("applyId")
        var applyId: Int?,
        @SerializedName("approvalTemplate")
        var approvalTemplate: ApprovalTemplate?,
        @SerializedName("approverUserIds")
        var approverUserIds: List<Int?>?,
        @SerializedName("content")
        var content: String?,
        @SerializedName("copyUserIds")
        var copyUserIds: List<Int?>?,
        @SerializedName("currentProcessId")
        var currentProcessId: Int?,
        @SerializedName("forms")
        var forms: List<Form?>?,
        @SerializedName("state")
        var state: String?,
        @SerializedName("templateId")
        var templateId: Int?,
        @SerializedName("user")
        var user: User?
    )

    /**
     * value is always a String whatever fieldType says, so callers convert it themselves.
     */
    data class Form(
        @SerializedName("fieldName")
        var fieldName: String?,
        @SerializedName("fieldType")
        var fieldType: String?,
        @SerializedName("formId")
        var formId: Int?,
        @SerializedName("value")
        var value: String?
    )
}
