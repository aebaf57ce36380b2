/*
 * Gson-mapped record describing one stored attachment, with its size, mimetype, name, two URLs and
 * a CDN bucket/key pair. Each @SerializedName fixes the JSON key, so renaming a Kotlin property
 * leaves the wire format unchanged.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

/**
 * All sixteen properties are nullable vars, and the data class equals, hashCode and copy cover
 * every one of them.
 */
data class EnclosureInfo(
    @SerializedName("id") var id: Long?,
    @SerializedName("createDate") var createDate: Long?,
    @SerializedName("updateDate") var updateDate: Long?,
    @SerializedName("companyId") var companyId: Long?,
    @SerializedName("type") var type: Int?,
    @SerializedName("keyId") var keyId: Long?,
    @SerializedName("size") var size: Long?,
    @SerializedName("mimetype") var mimetype: String?,
    @SerializedName("url") var url: String?,
    @SerializedName("downloadUrl") var downloadUrl: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("cdnBucket") var cdnBucket: String?,
    @SerializedName("cdnKey") var cdnKey: String?,
    @SerializedName("createBy") var createBy: Long?,
    @SerializedName("updateBy") var updateBy: Long?,
    @SerializedName("mongodbId") var mongodbId: Long?
)
