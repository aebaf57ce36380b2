package com.renvaria.core.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** The person a task is assigned to. */
@Parcelize
data class Assignee(
    @SerializedName("id") var id: Long?,
    @SerializedName("name") var name: String?,
    @SerializedName("avatar") var avatar: String?
) : Parcelable
