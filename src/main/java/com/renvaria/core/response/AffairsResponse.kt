/*
 * Gson model for a response whose data list pairs each type label with its count, both as strings.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

data class AffairsResponse(@SerializedName("data") var data: List<Data>) : BaseHttpResponse() {

    data class Data(@SerializedName("count") var count: String?,
                    @SerializedName("type") var type: String?)
}
