/*
 * Gson unpacks "data" into two nullable lists: entries for company members, and a separate list of
 * selected user ids.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class ClassMemberResponse(
    @SerializedName("data")
    var data: Data?
): BaseNetworkRequest() {

    data class Data(
        @SerializedName("companyMemberInfos")
        var companyMemberInfos: ArrayList<CompanyMemberInfo>?,
        @SerializedName("selectedMemberInfo")
        var selectedMemberInfo: ArrayList<Long>?
    )

    data class CompanyMemberInfo(
        @SerializedName("userId")
        var userId: Long?
    )

}
