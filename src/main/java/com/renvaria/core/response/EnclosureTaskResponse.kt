/*
 * Carries the Enclosure list under the JSON key "data", which is null when that key is absent.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.Enclosure
import org.norridor.net.base.BaseNetworkRequest

class EnclosureTaskResponse(
    @SerializedName("data")
    var data: ArrayList<Enclosure>?,
) : BaseNetworkRequest()
