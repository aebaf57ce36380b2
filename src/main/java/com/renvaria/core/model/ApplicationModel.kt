/*
 * Holds the request body for submitting an application, which Gson turns into JSON; the attachment
 * ids in enclosureId go under the key "enclosureIds".
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

//提交申请
data class ApplicationModel(
    @SerializedName("content")
    var content: String?,
    @SerializedName("forms")
    var forms: MutableList<Form>?,
    @SerializedName("approverUserIds")
    var approverUserIds:MutableList<String>?,
    @SerializedName("copyUserIds")
    var copyUserIds:MutableList<String>?,
    @SerializedName("templateId")
    var templateId:Int?,
    @SerializedName("enclosureIds")
    var enclosureId:ArrayList<Long> = ArrayList()
){

    /**
     * One form entry, a form id paired with its string value.
     */
    data class Form(
        @SerializedName("formId")
        var formId:Int?,
        @SerializedName("value")
        var value: String?
    )
}
