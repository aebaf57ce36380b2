/*
 * Gson target for the meeting room response. Each room is an id and a name, Serializable so it can
 * go in an Intent.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest
import java.io.Serializable

/** The team's meeting rooms. */
class MeetingRoomList(@SerializedName("data") var data: ArrayList<Data>?) : BaseNetworkRequest() {

    data class Data(
        @SerializedName("id") var id: Long?,
        @SerializedName("name") var name: String?
    ) : Serializable
}
