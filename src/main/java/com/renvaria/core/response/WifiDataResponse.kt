/*
 * Holds a JSON body whose "data" key carries an array, read as a list of WifiDataModel entries.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.WifiDataModel

import org.norridor.net.base.BaseHttpResponse

data class WifiDataResponse(
    @SerializedName("data")
    var data: List<WifiDataModel>
):BaseHttpResponse()
