/*
 * Models a response whose JSON "data" object wraps one page of project details.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class ProjectList(
    @SerializedName("data")
    var data: Data?
) : BaseNetworkRequest() {

    /**
     * Each field is nullable, so keys absent from the JSON stay null.
     */
    data class Data(
        @SerializedName("total")
        var total: Int?,
        @SerializedName("pageNo")
        var pageNo: Int?,
        @SerializedName("pages")
        var pages: Int?,
        @SerializedName("rows")
        var rows: ArrayList<ProjectDetails>?
    )
}
