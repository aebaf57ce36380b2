/*
 * Gson binds same-named JSON keys to these nullable fields, pairing the creator's name and avatar
 * with an EnclosureInfo.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

data class Enclosure(
    @SerializedName("createByName")
    var createByName: String?,
    @SerializedName("createByAvatar")
    var createByAvatar: String?,
    @SerializedName("enclosureInfo")
    var enclosureInfo: EnclosureInfo?
)
