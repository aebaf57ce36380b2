/*
 * Gson target for the notebook list. Each notebook carries id, name, numbers and createDate, and
 * is Parcelable through @Parcelize so a screen can pass it in an Intent.
 */
package com.renvaria.core.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import org.norridor.net.base.BaseNetworkRequest

/** The user's notebooks. */
class NoteBooks(@SerializedName("data") var data: ArrayList<Data>?) : BaseNetworkRequest() {

    @Parcelize
    data class Data(
        @SerializedName("id") var id: Long?,
        @SerializedName("name") var name: String?,
        @SerializedName("numbers") var numbers: Int?,
        @SerializedName("createDate") var createDate: Long?
    ) : Parcelable
}
