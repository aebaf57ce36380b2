/*
 * Parses a login reply whose "data" holds a token, refresh token, User and user id.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.User
import org.norridor.net.base.BaseHttpResponse

data class LoginResponse(
    @SerializedName("data")
    var `data`: Data?,
) : BaseHttpResponse() {

    /**
     * Each field is nullable without a default, so missing keys leave it null.
     */
    data class Data(
        @SerializedName("refreshToken")
        var refreshToken: String?,
        @SerializedName("token")
        var token: String?,
        @SerializedName("user")
        var user: User?,
        @SerializedName("userId")
        var userId: Long?,
    )
}
