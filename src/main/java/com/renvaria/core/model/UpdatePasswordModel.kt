/*
 * Holds the mobile, SMS code, password and area code that Gson serializes.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * All four are required non-null Strings.
 */
data class UpdatePasswordModel(

    @SerializedName("mobile")
    var mobile: String,

    @SerializedName("smsCode")
    var smsCode: String,

    @SerializedName("password")
    var password: String,

    @SerializedName("areaCode")
    var areaCode: String,
)
