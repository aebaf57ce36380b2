/*
 * Gson-mapped model of a paged announcement response. The outer object extends BaseNetworkRequest
 * and wraps a nullable data block holding paging counters and a list of rows. Every field is
 * nullable, so absent JSON keys stay null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class AnnouncementList(
    @SerializedName("data")
    var `data`: Data?
) : BaseNetworkRequest() {
    data class Data(
        @SerializedName("total")
        var total: Int?,
        @SerializedName("pageNo")
        var pageNo: Int?,
        @SerializedName("pages")
        var pages: Int?,
        @SerializedName("rows")
        var rows: List<Row?>?
    )

    /**
     * snippet is typed Any?, so Gson fills it with whatever JSON shape arrives, such as a map or a
     * list. Readers must cast it.
     */
    data class Row(
        @SerializedName("id")
        var id: Long?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long?,
        @SerializedName("sign")
        var sign: Int?,
        @SerializedName("username")
        var username: String?,
        @SerializedName("proclamationName")
        var proclamationName: String?,
        @SerializedName("snippet")
        var snippet: Any?
    )
}
