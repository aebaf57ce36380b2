/*
 * Gson stores the string found under the "data" key in the property named url.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

data class CommonFileResponse(
    @SerializedName("data")
    var url: String?
): BaseHttpResponse()
