/*
 * Pairs a folder id with a list of per-user permission entries, each a user id and a permission
 * type string, for Gson serialization.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class FolderMembersPowerModel(
    @SerializedName("fileFolderId")
    var fileFolderId: Long?,

    @SerializedName("userPowerList")
    var userPowerList: List<UserPower>?
) {
    data class UserPower(
        /**用户id*/
        @SerializedName("userId")
        var userId: Long?,
        /**权限类型*/
        @SerializedName("powerType")
        var powerType: String?
    )
}
