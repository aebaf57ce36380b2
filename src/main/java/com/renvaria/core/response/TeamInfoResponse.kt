package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseHttpResponse

/** A team with the user's role in it (manager 1 when the user manages it). */
class TeamInfoResponse(@SerializedName("data") var data: Data?) : BaseHttpResponse() {

    data class Data(
        @SerializedName("id") var id: Long?,
        @SerializedName("name") var name: String?,
        @SerializedName("manager") var manager: Int?
    )
}
