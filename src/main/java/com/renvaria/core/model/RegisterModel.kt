/*
 * Holds the five registration fields that Gson writes under their annotated keys.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a required non-null String.
 */
data class RegisterModel(
    @SerializedName("mobile")
    var mobile: String,
    @SerializedName("name")
    var name: String,
    @SerializedName("smsCode")
    var smsCode: String,
    @SerializedName("areaCode")
    var areaCode: String,
    @SerializedName("password")
    var password: String
)
