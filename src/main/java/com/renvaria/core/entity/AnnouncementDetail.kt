/*
 * Gson models for an announcement detail response: the top-level object extends BaseNetworkRequest
 * and wraps a nullable Data payload under "data", with each field bound to its JSON key through
 * SerializedName.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class AnnouncementDetail(
    @SerializedName("data")
    var data: AnnouncementDetail.Data?
): BaseNetworkRequest() {
    /**
     * Every field is nullable, so absent JSON keys stay null. delUserIds, addUserIds and
     * proclamationUserList are typed Any, so Gson fills them with generic maps, lists or
     * primitives matching the JSON.
     */
    data class Data (
        @SerializedName("id")
        var id: Int?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long?,
        @SerializedName("companyId")
        var companyId: Int?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("content")
        var content: String?,
        @SerializedName("sourceId")
        var sourceId: Int?,
        @SerializedName("promulgatorId")
        var promulgatorId: Int?,
        @SerializedName("status")
        var status: String?,
        @SerializedName("delUserIds")
        var delUserIds: Any?,
        @SerializedName("addUserIds")
        var addUserIds: Any?,
        @SerializedName("proclamationUserList")
        var proclamationUserList: Any?,
        @SerializedName("user")
        var user: User?,
    ) {

    }


}
