package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

/** The team a notice comes from. */
data class Company(
    @SerializedName("id") var id: Long?,
    @SerializedName("name") var name: String?
)
