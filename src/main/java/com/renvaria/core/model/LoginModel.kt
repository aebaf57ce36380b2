/*
 * Login request body; the mobile property is sent under JSON key "account", and pushToken defaults
 * to BaseParameters.getPushToken() when the object is built.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters

data class LoginModel(
    /**账号*/
    @SerializedName("account") var mobile: String,
    /**密码*/
    @SerializedName("password") var password: String,
    /**电话区号*/
    @SerializedName("areaCode") var areaCode: String,
    /**推送token*/
    @SerializedName("pushToken") var pushToken: String? = BaseParameters.getPushToken()
)
