/*
 * Gson target for one page of work reports. total counts every page. Each row pairs the receiving
 * user and a looked flag with a ReportDetail.WorkReportDetail, so the list and the detail share
 * one report shape.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/** A page of work reports, received or sent. */
class WorkReport(@SerializedName("data") var data: Data?) : BaseNetworkRequest() {

    data class Data(
        @SerializedName("total") var total: Int?,
        @SerializedName("rows") var rows: List<Row>?
    )

    data class Row(
        @SerializedName("id") var id: Long?,
        @SerializedName("updateDate") var updateDate: Long?,
        @SerializedName("looked") var looked: Boolean?,
        @SerializedName("receiveUser") var receiveUser: User?,
        @SerializedName("workReportDetail") var workReportDetail: ReportDetail.WorkReportDetail?
    )
}
