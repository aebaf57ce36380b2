/*
 * Holds the nullable baseUrl, bucket and token strings that Gson reads from a response's data
 * object.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

data class QiNiuInfoResponse(
    @SerializedName("data")
    var `data`: Data?
) : BaseHttpResponse() {

    /**
     * Each of the three stays null when its key is absent.
     */
    data class Data(
        @SerializedName("baseUrl")
        var baseUrl: String?,
        @SerializedName("bucket")
        var bucket: String?,
        @SerializedName("token")
        var token: String?
    )
}
