package com.renvaria.core.entity

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/** The project a task or notice belongs to. */
@Parcelize
data class Project(
    @SerializedName("id") var id: Long?,
    @SerializedName("name") var name: String?
) : Parcelable
