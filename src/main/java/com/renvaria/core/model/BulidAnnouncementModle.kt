package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * 发布公告
 */
data class BulidAnnouncementModle(
 @SerializedName("addUserIds")
var addUserIds: MutableList<Long?>?,
@SerializedName("companyId")
var companyId: Long?,
@SerializedName("content")
var content: String?,
@SerializedName("name")
var name: String?,
@SerializedName("promulgatorId")
var promulgatorId: Long?,
@SerializedName("sourceId")
var sourceId: Long?,
@SerializedName("status")
var status: String?,
@SerializedName("type")
var type: String?
)
