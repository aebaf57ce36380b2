package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import org.norridor.common.indexablerv.IndexableEntity

/**
 * Gson model of a user that can also travel in a Parcel and be listed in an indexable list. All
 * JSON-mapped fields are nullable, so any of them may be missing.
 */
data class User(
    @SerializedName("account")
    var account: String?,
    @SerializedName("activiated")
    var activiated: String?,
    @SerializedName("address")
    var address: String?,
    @SerializedName("avatar")
    var avatar: String?,
    @SerializedName("birthdate")
    var birthdate: Long?,
    @SerializedName("city")
    var city: String?,
    @SerializedName("country")
    var country: String?,
    @SerializedName("createDate")
    var createDate: Long?,
    @SerializedName("updateDate")
    var updateDate: Long?,
    @SerializedName("currentCompany")
    var currentCompany: Long?,
    @SerializedName("description")
    var description: String?,
    @SerializedName("email")
    var email: String?,
    @SerializedName("id")
    var id: Long?,
    @SerializedName("locale")
    var locale: String?,
    @SerializedName("manager")
    var manager: Int?,
    @SerializedName("mobile")
    var mobile: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("password")
    var password: String?,
    @SerializedName("province")
    var province: String?,
    @SerializedName("sex")
    var sex: Int?,
    @SerializedName("smsCode")
    var smsCode: String?,
    @SerializedName("timezone")
    var timezone: Int?,
    /**
     * 列表中是否选中该项
     */
    var isSelected: Boolean = false
) : Parcelable, IndexableEntity {
    /**
     * Describe the kinds of special objects contained in this Parcelable
     * instance's marshaled representation. For example, if the object will
     * include a file descriptor in the output of [.writeToParcel],
     * the return value of this method must include the
     * [.CONTENTS_FILE_DESCRIPTOR] bit.
     *
     * @return a bitmask indicating the set of special object types marshaled
     * by this Parcelable object instance.
     *
     * @see .CONTENTS_FILE_DESCRIPTOR
     */
    override fun describeContents(): Int {
        // Nothing here writes a file descriptor, so no content flag bits are set.
        return 0;
    }

    /**
     * Flatten this object in to a Parcel.
     * Nullable numbers are written as a presence flag (1 or 0) followed by the value.
     *
     * @param parcel The Parcel in which the object should be written.
     * @param flags Additional flags about how the object should be written.
     * May be 0 or [.PARCELABLE_WRITE_RETURN_VALUE].
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The write order must exactly match the read order in Creator.createFromParcel. A Parcel
        // carries no field names, so adding, removing or swapping one write shifts every later
        // read.
        parcel.writeString(account)
        parcel.writeString(activiated)
        parcel.writeString(address)
        parcel.writeString(avatar)
        // Kotlin cannot smart-cast a mutable property, so it is read once into a local. A null
        // Long is written as a single int 0. A value is written as int 1 and then the long, so
        // 1500 becomes 1, 1500.
        val birthdate = this.birthdate
        if (birthdate != null) {
            parcel.writeInt(1)
            parcel.writeLong(birthdate)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(city)
        parcel.writeString(country)
        val createDate = this.createDate
        if (createDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(createDate)
        } else {
            parcel.writeInt(0)
        }
        val updateDate = this.updateDate
        if (updateDate != null) {
            parcel.writeInt(1)
            parcel.writeLong(updateDate)
        } else {
            parcel.writeInt(0)
        }
        val currentCompany = this.currentCompany
        if (currentCompany != null) {
            parcel.writeInt(1)
            parcel.writeLong(currentCompany)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(description)
        parcel.writeString(email)
        val id = this.id
        if (id != null) {
            parcel.writeInt(1)
            parcel.writeLong(id)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(locale)
        val manager = this.manager
        if (manager != null) {
            parcel.writeInt(1)
            parcel.writeInt(manager)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(mobile)
        parcel.writeString(name)
        parcel.writeString(password)
        parcel.writeString(province)
        val sex = this.sex
        if (sex != null) {
            parcel.writeInt(1)
            parcel.writeInt(sex)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(smsCode)
        val timezone = this.timezone
        if (timezone != null) {
            parcel.writeInt(1)
            parcel.writeInt(timezone)
        } else {
            parcel.writeInt(0)
        }
        // isSelected has no SerializedName but is still parcelled, as 1 or 0, so the list
        // selection state is kept.
        parcel.writeInt(if (isSelected) 1 else 0)
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a real static field, which is where Android looks for it
         * when unparcelling.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<User> = Creator()
    }

    /**
     * A null name is indexed as an empty string instead of null.
     */
    override fun getFieldIndexBy(): String = name ?: ""

    /**
     * name is the index field, so setting the index overwrites the user's name.
     */
    override fun setFieldIndexBy(indexField: String?) {
        name = indexField
    }

    override fun setFieldPinyinIndexBy(pinyin: String?) {
        //do nothing
    }

    class Creator : Parcelable.Creator<User> {
        /**
         * Create a new instance of the Parcelable class, instantiating it
         * from the given Parcel whose data had previously been written by
         * [Parcelable.writeToParcel].
         *
         * @param in The Parcel to read the object's data from.
         * @return Returns a new instance of the Parcelable class.
         */
        override fun createFromParcel(`in`: Parcel): User = with(`in`)
        {
            // Arguments follow both the constructor order and the write order. Each nullable
            // number reads its presence int first and reads the value only when that flag is
            // nonzero.
            User(
                readString(),
                readString(),
                readString(),
                readString(),
                if (readInt() != 0) readLong() else null,
                readString(),
                readString(),
                if (readInt() != 0) readLong() else null,
                if (readInt() != 0) readLong() else null,
                if (readInt() != 0) readLong() else null,
                readString(),
                readString(),
                if (readInt() != 0) readLong() else null,
                readString(),
                if (readInt() != 0) readInt() else null,
                readString(),
                readString(),
                readString(),
                readString(),
                if (readInt() != 0) readInt() else null,
                readString(),
                if (readInt() != 0) readInt() else null,
                readInt() != 0
            )
        }

        /**
         * Create a new array of the Parcelable class.
         *
         * @param size Size of the array.
         * @return Returns an array of the Parcelable class, with every entry
         * initialized to null.
         */
        override fun newArray(size: Int): Array<User?> = arrayOfNulls(size)
    }
}
