/*
 * Models a network response whose JSON "data" object carries a company's settings, counts and
 * limits. Gson maps each key to the property named in its @SerializedName, and every property is
 * nullable, so a key missing from the JSON leaves null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class CompanySetting(
        @SerializedName("data") var data: CompanySetting.Data?
) : BaseNetworkRequest() {
    /**
     * fileNumber and fileMaxNumber are Long while the other counts are Int, so only the file
     * values may exceed 32 bits.
     */
    data class Data(
            @SerializedName("projectNumber") var projectNumber: Int?,
            @SerializedName("industry") var industry: String?,
            @SerializedName("locality") var locality: String?,
            @SerializedName("fileNumber") var fileNumber: Long?,
            @SerializedName("fileMaxNumber") var fileMaxNumber: Long?,
            @SerializedName("maxMembers") var maxMembers: Int?,
            @SerializedName("companyName") var companyName: String?,
            @SerializedName("companyDescription") var companyDescription: String?,
            @SerializedName("companyLogo") var companyLogo: String?,
            @SerializedName("userLogo") var userLogo: String?,
            @SerializedName("owner") var owner: String?,
            @SerializedName("members") var members: Int?)
}
