/*
 * Gson target for one page of a notebook's notes. total is the full count across pages, and rows
 * holds this page's notes with their dates as Long values.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

/** A page of a notebook's notes. */
class Note(@SerializedName("data") var data: Data?) : BaseNetworkRequest() {

    data class Data(
        @SerializedName("total") var total: Int?,
        @SerializedName("rows") var rows: List<Row>?
    )

    data class Row(
        @SerializedName("noteId") var noteId: Long?,
        @SerializedName("noteName") var noteName: String?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("updateDate") var updateDate: Long?
    )
}
