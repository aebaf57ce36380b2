/*
 * Models a response whose JSON "data" object describes a root folder, its admin and its members
 * with their power types; the nested data can be passed between Android components as a
 * Parcelable.
 */
package com.renvaria.core.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

import org.norridor.net.base.BaseNetworkRequest

data class RootFolderInfo(
    @SerializedName("data")
    var data: Data?
) : BaseNetworkRequest() {

    /**
     * The member list and each of its entries may be null, so callers must check both.
     */
    @Parcelize
    data class Data(
        @SerializedName("fileFolderId")
        var fileFolderId: Long?,
        @SerializedName("fileFolderName")
        var fileFolderName: String?,
        @SerializedName("adminId")
        var adminId: Long?,
        @SerializedName("adminName")
        var adminName: String?,
        @SerializedName("adminAvatar")
        var adminAvatar: String?,
        @SerializedName("powerUserInfoList")
        var powerUserInfoList: List<FolderMember?>?
    ) : Parcelable

    /**
     * powerType is kept as a raw nullable Int, with no mapping to named values here.
     */
    @Parcelize
    data class FolderMember constructor(
        @SerializedName("id")
        var id: Long?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("avatar")
        var avatar: String?,
        @SerializedName("powerType")
        var powerType: Int?
    ) : Parcelable
}
