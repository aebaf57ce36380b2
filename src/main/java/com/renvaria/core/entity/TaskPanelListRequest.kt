/*
 * Wraps a page of task panels under the JSON key data, with total, pageNo and pages sent beside
 * the rows.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class TaskPanelListRequest(
    @SerializedName("data") var data: Data?
) : BaseNetworkRequest() {
    data class Data(
        @SerializedName("total") var total: Int?,
        @SerializedName("pageNo") var pageNo: Int?,
        @SerializedName("pages") var pages: Int?,
        @SerializedName("rows") var rows: ArrayList<TaskPanel>?
    )
}
