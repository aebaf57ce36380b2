/*
 * Gson-mapped wrapper whose JSON "data" key carries one User.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class ExitTeam(
    @SerializedName("data") var `data`: User?
) : BaseNetworkRequest()
