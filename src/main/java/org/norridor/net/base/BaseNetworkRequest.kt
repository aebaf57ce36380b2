/*
 * Base response that Gson maps from JSON, whose status and message fields supply the code and
 * message that observers check.
 */
package org.norridor.net.base

import com.google.gson.annotations.SerializedName
import org.norridor.net.entity.IResponse

open class BaseNetworkRequest : IResponse {

    @SerializedName("status")
    var status: Int = 0

    @SerializedName("message")
    var message: String = ""

    final override val responseCode: Int
        get() = status

    final override val responseMessage: String
        get() = message

    /**
     * Success is fixed at 200, so only a status of 200 counts as success.
     */
    final override val successCode: Int
        get() = 200

}
