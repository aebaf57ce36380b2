/*
 * Wraps one FileModel read from the JSON key "data" of a BaseHttpResponse.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.FileModel
import org.norridor.net.base.BaseHttpResponse

data class FileResponse(
    @SerializedName("data")
    val `data`: FileModel,
) : BaseHttpResponse()
