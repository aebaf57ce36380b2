/*
 * Links one task to one label for Gson under fixed JSON names, and travels between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must walk the six fields in
 * the same order, and CREATOR rebuilds instances through that constructor.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TaskLabelRelation(
    @SerializedName("id") var id: Int?,
    @SerializedName("createDate") var createDate: Long?,
    @SerializedName("updateDate") var updateDate: Long?,
    @SerializedName("taskId") var taskId: Int?,
    @SerializedName("tagsId") var tagsId: Int?,
    @SerializedName("projectTaskLabel") var projectTaskLabel: ProjectTaskLabel?
) :
    Parcelable {
    /**
     * Reads in the exact order writeToParcel writes; readValue keeps nulls, so an absent id
     * returns as null rather than zero.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Long::class.java.classLoader) as Long?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readParcelable(ProjectTaskLabel::class.java.classLoader)
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(createDate)
        dest.writeValue(updateDate)
        dest.writeValue(taskId)
        dest.writeValue(tagsId)
        // A null label is written as null and read back as null.
        dest.writeParcelable(projectTaskLabel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<TaskLabelRelation> = object : Parcelable.Creator<TaskLabelRelation> {
            override fun createFromParcel(source: Parcel): TaskLabelRelation {
                return TaskLabelRelation(source)
            }

            override fun newArray(size: Int): Array<TaskLabelRelation?> {
                return arrayOfNulls(size)
            }
        }
    }
}
