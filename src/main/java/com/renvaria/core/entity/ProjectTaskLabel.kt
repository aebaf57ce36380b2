/*
 * Describes a named, colored label tied to a project, mapped from JSON and made Parcelable through
 * generated code.
 */
package com.renvaria.core.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

/**
 * id defaults to null, so it may be omitted when constructing a label.
 */
@Parcelize
data class ProjectTaskLabel constructor(
    @SerializedName("projectId")
    var projectId: Long?,
    @SerializedName("color")
    var color: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("id")
    var id: Long? = null
) : Parcelable {

    // Local UI state; not serialized and not parcelled.
    var isSelected: Boolean = false
}
