/*
 * Maps an approval list response with Gson: Approval wraps Data, which holds a total and a list of
 * Apply records. Every field is nullable, so absent JSON keys leave nulls. Apply adds derived
 * values that prefer nested objects over flat fields.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class Approval(
    @SerializedName("data") var data: Data?,
) : BaseNetworkRequest() {

    data class Data(
        @SerializedName("total") var total: Int?,
        @SerializedName("applyList") var applyList: List<Apply>?
    )

    data class Apply(
        @SerializedName("id") var id: Int?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("updateDate") var updateDate: Long?,
        @SerializedName("userId") var userId: Int?,
        @SerializedName("templateId") var templateId: Int?,
        @SerializedName("currentProcessId") var currentProcessId: Int?,
        @SerializedName("state") var state: Int?,
        @SerializedName("content") var content: String?,
        @SerializedName("approvalTemplate") var approvalTemplate: ApprovalTemplate?,
        @SerializedName("user") var user: User?,
        @SerializedName("approverUserIds") var approverUserIds: Any?,
        @SerializedName("copyUserIds") var copyUserIds: Any?,
        @SerializedName("templateName") var templateName: String?,
        @SerializedName("templateEnglishName") var templateEnglishName: String?,
        @SerializedName("userName") var userName: String?,
        @SerializedName("marking") var marking: Int?
    ) {
        // A non-null marking takes precedence over the assigned value
        var formType: Int = 0
            set(value) {
                // Marking is read only at assignment, so a later marking change leaves formType as
                // it was; with marking 3, setting 1 stores 3, and with null marking it stores 1.
                field = marking ?: value
            }

        /**
         * Uses the flat templateName when the template or its name is null.
         */
        val templateNameStr: String?
            get() = approvalTemplate?.name ?: templateName

        /**
         * Same fallback, with userName.
         */
        val userNameStr: String?
            get() = user?.name ?: userName
    }
}
