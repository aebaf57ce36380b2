/*
 * Models a network response that holds a list of contacts under the JSON "data" key, and lets each
 * contact be passed between Android components as a Parcelable. Gson fills the list by the
 * @SerializedName keys. writeToParcel flattens a Data into a Parcel, and CREATOR rebuilds it by
 * reading the values back in exactly the order they were written. Both sides depend on that order,
 * so a field that is added, removed or moved must change in both places, or every later value is
 * read from the wrong position.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

import org.norridor.net.base.BaseNetworkRequest

data class Contacts(
        @SerializedName("data") var data: ArrayList<Contacts.Data>?
) : BaseNetworkRequest() {

    /**
     * Only userId lacks a default, so code that builds a Data by hand must pass it; every other
     * field may be left out and starts as null.
     */
    data class Data(
            @SerializedName("userId") var userId: Long?,
            @SerializedName("name") var name: String? = null,
            @SerializedName("avatar") var avatar: String? = null,
            @SerializedName("updateDate") var updateDate: Long? = null,
            @SerializedName("id") var id: Long? = null,
            @SerializedName("createDate") var createDate: Long? = null,
            @SerializedName("compStringId") var compStringId: Int? = null,
            @SerializedName("email") var email: String? = null,
            @SerializedName("workers") var workers: String? = null,
            @SerializedName("mobile") var mobile: String? = null,
            @SerializedName("status") var status: Int? = null,
            @SerializedName("manager") var manager: String? = null,
            @SerializedName("sex") var sex: String? = null,
            @SerializedName("birthdate") var birthdate: String? = null,
            @SerializedName("position") var position: String? = null,
            @SerializedName("user") var user: User? = null
    ) : Parcelable {

        // Nullable numbers and the user are written as a presence flag (1/0) followed by the value
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Copied into a local val so the smart cast to Long holds, because a var property
            // could change between the null check and the write.
            val userId = this.userId
            if (userId != null) {
                parcel.writeInt(1)
                parcel.writeLong(userId)
            } else {
                parcel.writeInt(0)
            }
            // Strings need no presence flag because writeString records null itself and readString
            // returns it.
            parcel.writeString(name)
            parcel.writeString(avatar)
            val updateDate = this.updateDate
            if (updateDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(updateDate)
            } else {
                parcel.writeInt(0)
            }
            val id = this.id
            if (id != null) {
                parcel.writeInt(1)
                parcel.writeLong(id)
            } else {
                parcel.writeInt(0)
            }
            val createDate = this.createDate
            if (createDate != null) {
                parcel.writeInt(1)
                parcel.writeLong(createDate)
            } else {
                parcel.writeInt(0)
            }
            // compStringId and status are Int, so they are written with writeInt and must be read
            // back with readInt, not readLong.
            val compStringId = this.compStringId
            if (compStringId != null) {
                parcel.writeInt(1)
                parcel.writeInt(compStringId)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(email)
            parcel.writeString(workers)
            parcel.writeString(mobile)
            val status = this.status
            if (status != null) {
                parcel.writeInt(1)
                parcel.writeInt(status)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(manager)
            parcel.writeString(sex)
            parcel.writeString(birthdate)
            parcel.writeString(position)
            val user = this.user
            if (user != null) {
                parcel.writeInt(1)
                // The nested user writes its own fields inline after the flag. createFromParcel
                // hands the same Parcel to User.CREATOR at this point, so User's write and read
                // orders must match as well.
                user.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // Arguments are positional and follow the constructor order, which here equals
                    // the write order. Each readInt() != 0 consumes the flag before deciding
                    // whether to read the value. For example, a Data with userId 7 and name null
                    // writes 1, 7L, null; reading gives flag 1, then readLong() returns 7, then
                    // readString() returns null.
                    return Data(
                            if (parcel.readInt() != 0) parcel.readLong() else null,
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() != 0) parcel.readLong() else null,
                            if (parcel.readInt() != 0) parcel.readLong() else null,
                            if (parcel.readInt() != 0) parcel.readLong() else null,
                            if (parcel.readInt() != 0) parcel.readInt() else null,
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() != 0) parcel.readInt() else null,
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            parcel.readString(),
                            if (parcel.readInt() != 0) User.CREATOR.createFromParcel(parcel) as User else null)
                }

                // Slots start null and are filled separately, one per element, through
                // createFromParcel.
                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }

    }
}
