/*
 * Holds the JSON body of a version lookup as a VersionResponse with one nested Data record. Every
 * field is nullable, so a key missing from the JSON can leave its property null instead of failing
 * the parse.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class VersionResponse(
    @SerializedName("data")
    var data: Data?,

):BaseNetworkRequest(){
    data class Data(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long?,
        @SerializedName("updateMsg")
        var updateMsg: String?,
        @SerializedName("versionNo")
        var versionNo: String?,
        @SerializedName("versionUrl")
        var versionUrl: String?,
        @SerializedName("size")
        var size: Long?,
        @SerializedName("status")
        var status: Boolean?,
        @SerializedName("type")
        var type: Int?,
        @SerializedName("online")
        var online: Int?,
        @SerializedName("versionName")
        var versionName: String?

    )
}
