package org.norridor.common.model

import com.google.gson.annotations.SerializedName

/**
 * Countries, their states and areas (assets/location.json), for the area picker outside China.
 */
data class LocationModel(@SerializedName("data") val data: List<Data>) {

    data class Data(
        @SerializedName("name") val name: String,
        @SerializedName("code") val code: String,
        @SerializedName("state") var state: ArrayList<State?>?
    )

    data class State(
        @SerializedName("area") var area: ArrayList<Area?>?,
        @SerializedName("name") val name: String
    )

    data class Area(@SerializedName("code") val code: String, @SerializedName("name") val name: String?)
}
