package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/** The body of changing the user's own data: only the fields given are sent (Gson leaves out nulls). */
data class UserInfoModel(
    @SerializedName("avatar") var avatar: String? = null,
    @SerializedName("userId") var userId: Long? = null,
    @SerializedName("name") var userName: String? = null,
    @SerializedName("sex") var sex: Int? = null,
    @SerializedName("birthdate") var birthday: Long? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("province") var province: String? = null,
    @SerializedName("city") var city: String? = null,
    @SerializedName("area") var area: String? = null,
    @SerializedName("address") var address: String? = null
)
