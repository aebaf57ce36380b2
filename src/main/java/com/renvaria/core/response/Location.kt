/*
 * Describes a location parsed from JSON: coordinates kept as strings, a zoom level and a nested
 * address.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName

data class Location(
    @SerializedName("address")
    val address: Address = Address(),
    @SerializedName("latitude")
    val latitude: String = "",
    @SerializedName("longitude")
    val longitude: String = "",
    @SerializedName("zoom")
    val zoom: Int = 0
) {
    /**
     * Snake-case keys such as country_code map to camel-case properties, and each defaults to an
     * empty string when absent.
     */
    data class Address(
        @SerializedName("city")
        val city: String = "",
        @SerializedName("continent")
        val continent: String = "",
        @SerializedName("continent_code")
        val continentCode: String = "",
        @SerializedName("country")
        val country: String = "",
        @SerializedName("country_code")
        val countryCode: String = "",
        @SerializedName("region")
        val region: String = ""
    )
}
