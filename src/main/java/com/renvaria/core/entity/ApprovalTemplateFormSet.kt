/*
 * Describes one entry of an approval template's form set, mapped from JSON through Gson keys and
 * carried across Android Parcels. The secondary constructor reads the properties in the same order
 * writeToParcel writes them, so the two must change together.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class ApprovalTemplateFormSet(@SerializedName("approvalTemplateFormTypeSet") var approvalTemplateFormTypeSet: List<ApprovalTemplateFormTypeSet>?,
                                   @SerializedName("createDate") var createDate: String?,
                                   @SerializedName("defaultValue") var defaultValue: String?,
                                   @SerializedName("fieldName") var fieldName: String?,
                                   @SerializedName("fieldType") var fieldType: String?,
                                   @SerializedName("id") var id: Int?,
                                   @SerializedName("optionsKeyValueSame") var optionsKeyValueSame: String?,
                                   @SerializedName("requiredField") var requiredField: String?,
                                   @SerializedName("templateId") var templateId: String?
) : Parcelable {
    /**
     * createTypedArrayList pairs with writeTypedList, which encodes a null list so that it comes
     * back as null rather than empty.
     */
    constructor(source: Parcel) : this(
    source.createTypedArrayList(ApprovalTemplateFormTypeSet.CREATOR),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readString(),
    source.readValue(Int::class.java.classLoader) as Int?,
    source.readString(),
    source.readString(),
    source.readString()
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        // writeTypedList writes each element's contents without its class name, which is why the
        // reader supplies ApprovalTemplateFormTypeSet.CREATOR.
        writeTypedList(approvalTemplateFormTypeSet)
        writeString(createDate)
        writeString(defaultValue)
        writeString(fieldName)
        writeString(fieldType)
        writeValue(id)
        writeString(optionsKeyValueSame)
        writeString(requiredField)
        writeString(templateId)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ApprovalTemplateFormSet> = object : Parcelable.Creator<ApprovalTemplateFormSet> {
            override fun createFromParcel(source: Parcel): ApprovalTemplateFormSet = ApprovalTemplateFormSet(
                source)
            override fun newArray(size: Int): Array<ApprovalTemplateFormSet?> = arrayOfNulls(size)
        }
    }

}
