/*
 * Wraps one non-null ProjectDetails under the JSON key "data".
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class ProjectRequest(
    @SerializedName("data")
    var data: ProjectDetails
) : BaseNetworkRequest()
