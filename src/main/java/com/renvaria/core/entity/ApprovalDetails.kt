/*
 * Maps an approval record read from JSON through Gson annotations. The outer wrapper holds one
 * nullable Data, which carries the applicant, the state, form field values and approval steps. All
 * properties are nullable vars, so missing keys stay null and callers must null-check.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class ApprovalDetails(
    @SerializedName("data")
    var data: Data?
) : BaseNetworkRequest() {
    /**
     * The JSON key "enclosureMap" is read into a list, so the payload must send an array there.
     * The approver and copy ID fields are untyped, so callers must check their runtime type before
     * use.
     */
    data class Data(
        @SerializedName("approvalTemplate")
        var approvalTemplate: ApprovalTemplate?,
        @SerializedName("templateId")
        var templateId: Int?,
        @SerializedName("applyId")
        var applyId: Int?,
        @SerializedName("content")
        var content: String?,
        @SerializedName("state")
        var state: Int?,
        @SerializedName("currentProcessId")
        var currentProcessId: Int?,
        @SerializedName("user")
        var user: User?,
        @SerializedName("approverUserIds")
        var approverUserIds: Any?,
        @SerializedName("copyUserIds")
        var copyUserIds: Any?,
        @SerializedName("forms")
        var forms: ArrayList<Form>?,
        @SerializedName("steps")
        var steps: ArrayList<Step>?,
        @SerializedName("enclosureMap")
        var enclosureList: ArrayList<EnclosureInfo>?
    )

    /**
     * Dates are kept as raw Long values with no conversion.
     */
    data class Step(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long?,
        @SerializedName("applyId")
        var applyId: Int?,
        @SerializedName("userId")
        var userId: Int?,
        @SerializedName("type")
        var type: Int?,
        @SerializedName("flowType")
        var flowType: Int?,
        @SerializedName("replyContent")
        var replyContent: Any?,
        @SerializedName("status")
        var status: Boolean?,
        @SerializedName("approvalUserApply")
        var approvalUserApply: Any?,
        @SerializedName("user")
        var user: User?,
        @SerializedName("mongotemplateId")
        var mongotemplateId: Any?,
        @SerializedName("mongodbId")
        var mongodbId: Any?
    )

    /**
     * The value is always stored as text, whatever fieldType says; parsing is left to callers.
     */
    data class Form(
        @SerializedName("formId")
        var formId: Int?,
        @SerializedName("value")
        var value: String?,
        @SerializedName("fieldType")
        var fieldType: String?,
        @SerializedName("fieldName")
        var fieldName: String?
    )
}
