package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/** The body of creating a team. */
data class TeamCreatingModel(
    @SerializedName("logo") var logo: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("description") var description: String?,
    @SerializedName("industry") var industry: String?,
    @SerializedName("size") var size: String?,
    @SerializedName("province") var province: String?,
    @SerializedName("city") var city: String?,
    @SerializedName("district") var district: String?
)
