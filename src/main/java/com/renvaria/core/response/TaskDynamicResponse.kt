/*
 * Gson-mapped model of a paged reply whose Data carries page number, page count, total and a list
 * of Row entries.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class TaskDynamicResponse(
    @SerializedName("data") var data: Data?
): BaseNetworkRequest() {

    data class Data(
        @SerializedName("pageNo") var pageNo: Int?,
        @SerializedName("pages") var pages: Int?,
        @SerializedName("rows") var rows: List<Row>?,
        @SerializedName("total") var total: Int?
    )

    /**
     * Each row holds content, name, remark and a createDate read as a Long number.
     */
    data class Row(
        @SerializedName("content") var content: String?,
        @SerializedName("name") var name: String?,
        @SerializedName("remark") var remark: String?,
        @SerializedName("createDate") var createDate: Long?
    )

}
