/*
 * Wraps a nullable User under the JSON key "data" for a network request.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class UserInfoRequest(

    @SerializedName("data")
    var data: User?

) : BaseNetworkRequest()
