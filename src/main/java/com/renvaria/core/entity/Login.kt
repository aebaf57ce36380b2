/*
 * Maps a login response through Gson. The top-level "data" key holds both tokens, the user and the
 * user id, and each one is null when its key is absent.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class Login(@SerializedName("data")
                 var `data`: Data?) : BaseNetworkRequest() {
    data class Data(
            @SerializedName("refreshToken")
            var refreshToken: String?,
            @SerializedName("token")
            var token: String?,
            @SerializedName("user")
            var user: User?,
            @SerializedName("userId")
            var userId: Long?
    )
}
