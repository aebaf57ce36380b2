/*
 * Wraps one EnclosureModel read from the JSON key "data" of a BaseHttpResponse.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.EnclosureModel
import org.norridor.net.base.BaseHttpResponse

data class EnclosureResponse(
    @SerializedName("data")
    val data: EnclosureModel,
) : BaseHttpResponse()
