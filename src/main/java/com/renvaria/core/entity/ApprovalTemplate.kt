/*
 * Maps an approval template from JSON through Gson's SerializedName keys and lets it travel
 * between Android components in a Parcel. writeToParcel writes the properties in constructor
 * order, and CREATOR.createFromParcel reads them back in exactly that order, so any added or
 * reordered property must be changed in both places. Nullable numbers and lists are each preceded
 * by an int flag: 1 when a value is present and 0 for null. Strings need no flag because
 * writeString and readString carry null themselves. Nested form-set entries travel as Parcelables,
 * while user entries go through SimpleUserInfoModel's own writer and CREATOR.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * 模板
 */
data class ApprovalTemplate(
        @SerializedName("approvalExplain") var approvalExplain: String?,
        @SerializedName("approvalTemplateFormSet") var approvalTemplateFormSet: List<ApprovalTemplateFormSet>?,
        @SerializedName("companyId") var companyId: String?,
        @SerializedName("createDate") var createDate: Long?,
        @SerializedName("defaultis") var defaultis: String?,
        @SerializedName("id") var id: Int?,
        @SerializedName("mongodbId") var mongodbId: String?,
        @SerializedName("name") var name: String?,
        @SerializedName("sign") var sign: String?,
        @SerializedName("state") var state: String?,
        @SerializedName("type") var type: Int = 0,
        @SerializedName("userInfoList") var userInfoList: ArrayList<SimpleUserInfoModel>?

): Parcelable {

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.approvalExplain);
        // Lists are written as flag, size, then items, so two form sets write 1, 2 and then each
        // parcelable; a null list writes only 0, and the reader then skips the count entirely.
        if (this.approvalTemplateFormSet!= null) {
            parcel.writeInt(1)
            parcel.writeInt(this.approvalTemplateFormSet!!.size)
            for (item in this.approvalTemplateFormSet!!) {
                // writeParcelable records the item's class name before its data, which
                // readParcelable on the read side depends on.
                parcel.writeParcelable(item, flags)
            }
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.companyId);
        // A createDate of 5 writes 1 and then 5L; null writes just 0, so the reader never consumes
        // a long that was not written.
        if (this.createDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(this.createDate!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.defaultis);
        if (this.id != null) {
            parcel.writeInt(1)
            parcel.writeInt(this.id!!)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(this.mongodbId);
        parcel.writeString(this.name);
        parcel.writeString(this.sign);
        parcel.writeString(this.state);
        // type is non-null with a default of 0, so it is written without a presence flag.
        parcel.writeInt(this.type)
        if (this.userInfoList!= null) {
            parcel.writeInt(1)
            parcel.writeInt(this.userInfoList!!.size)
            for (item in this.userInfoList!!) {
                // Users are written without a class header, so the reader must call
                // SimpleUserInfoModel.CREATOR directly instead of readParcelable.
                item.writeToParcel(parcel, 0)
            }
        } else {
            parcel.writeInt(0)
        }
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on ApprovalTemplate,
     * which is where the Android framework looks for it.
     */
    companion object CREATOR : Parcelable.Creator<ApprovalTemplate> {
        override fun createFromParcel(parcel: Parcel): ApprovalTemplate {
            val approvalExplain: String? = parcel.readString()
            var approvalTemplateFormSet: ArrayList<ApprovalTemplateFormSet>?
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                approvalTemplateFormSet = ArrayList(count)
                for(i in 0 until(count)) {
                    // The class loader lets readParcelable resolve the form-set class named in the
                    // parcel; each result is added exactly as returned.
                    approvalTemplateFormSet!!.add(parcel.readParcelable<ApprovalTemplateFormSet>(ApprovalTemplate::class.java.classLoader))
                }
            } else {
                approvalTemplateFormSet = null
            }
            val companyId: String? = parcel.readString()
            val createDate: Long?
            if (parcel.readInt() != 0) {
                createDate = parcel.readLong()
            } else {
                createDate = null
            }
            val defaultis: String? = parcel.readString()
            val id: Int?
            if (parcel.readInt() != 0) {
                id  = parcel.readInt()
            } else {
                id = null
            }
            val mongodbId: String? = parcel.readString()
            val name: String? = parcel.readString()
            val sign: String? = parcel.readString()
            val state: String? = parcel.readString()
            val type = parcel.readInt()
            var userInfoList: ArrayList<SimpleUserInfoModel>?
            if (parcel.readInt() != 0) {
                val count = parcel.readInt()
                userInfoList = ArrayList(count)
                for (i in 0 until count) {
                    userInfoList.add(SimpleUserInfoModel.CREATOR.createFromParcel(parcel))
                }
            } else {
                userInfoList = null
            }
            // Arguments are passed in constructor order, which is also the order in which they
            // were read.
            return ApprovalTemplate(approvalExplain,approvalTemplateFormSet,companyId,createDate,defaultis,id,mongodbId,name,sign,state,type,userInfoList)
        }

        override fun newArray(size: Int): Array<ApprovalTemplate?> {
            return arrayOfNulls(size)
        }

    }


}
