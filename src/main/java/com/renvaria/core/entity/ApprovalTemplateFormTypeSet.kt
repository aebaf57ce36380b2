/*
 * Holds one option of an approval template's select or checkbox field and moves it through a
 * Parcel as id, label, value, in that order.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/** One option of a select or checkbox field of an approval template: its label and value. */
data class ApprovalTemplateFormTypeSet(
    @SerializedName("id") var id: Int?,
    @SerializedName("label") var label: String?,
    @SerializedName("value") var value: String?
) : Parcelable {

    /**
     * Reads the fields in the order writeToParcel wrote them. The id goes through readValue so
     * that a null id survives, which readInt could not carry.
     */
    constructor(source: Parcel) : this(source.readValue(Int::class.java.classLoader) as Int?, source.readString(), source.readString())

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeValue writes a type tag first, which is what lets a null Int round-trip.
        writeValue(id)
        writeString(label)
        writeString(value)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApprovalTemplateFormTypeSet> = object : Parcelable.Creator<ApprovalTemplateFormTypeSet> {
            override fun createFromParcel(source: Parcel) = ApprovalTemplateFormTypeSet(source)
            override fun newArray(size: Int): Array<ApprovalTemplateFormTypeSet?> = arrayOfNulls(size)
        }
    }
}
