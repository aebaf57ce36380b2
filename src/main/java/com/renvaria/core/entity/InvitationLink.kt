/*
 * Gson-mapped invitation response whose nullable data holds company and user ids as Long, plus a
 * title and a uuid string.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class InvitationLink(@SerializedName(value = "data") var data: Data?): BaseNetworkRequest(){
    data class Data(@SerializedName(value = "companyId") var companyId: Long?,
                    @SerializedName(value = "userId") var userId: Long?,
                    @SerializedName(value = "title") var title: String?,
                    @SerializedName(value = "uuid") var uuid: String?)
}
