/*
 * Notebook record exchanged as JSON, with every field nullable so any absent key stays null.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.User

data class AddNoteBooksModel(
    @SerializedName("createDate")
    var createDate: String?,
    @SerializedName("id")
    var id: Int?,
    @SerializedName("mongodbId")
    var mongodbId: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("numbers")
    var numbers: Int?,
    @SerializedName("ownerId")
    var ownerId: Int?,
    @SerializedName("user")
    var user: User?
)
