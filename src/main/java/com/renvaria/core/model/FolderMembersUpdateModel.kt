/*
 * Describes one folder's membership change as id lists of users to add and to remove; either list
 * may be null.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class FolderMembersUpdateModel(
    @SerializedName("fileFolderId")
    var fileFolderId: Long?,
    /**添加的用户id*/
    @SerializedName("addUserIds")
    var addUserIds: List<Long>?,
    /**删除的用户id*/
    @SerializedName("delUserIds")
    var delUserIds: List<Long>?
)
