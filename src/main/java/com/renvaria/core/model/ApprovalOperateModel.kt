package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/*答复*/
data class ApprovalOperateModel(
    @SerializedName("status")
    var status: Int?,
    @SerializedName("turnAprovalId")
    var turnAprovalId: Long? = null,
    @SerializedName("replyContent")
    var replyContent: String? = null
){

}
