/*
 * Models a contacts HTTP response whose data list holds contact entries that Gson fills by JSON
 * key and that can also travel through an Android Parcel. The parcel constructor of Data reads
 * fields in exactly the order writeToParcel writes them. Nullable numbers and the nested user are
 * each preceded by an int flag, 1 for present and 0 for absent, while strings are written
 * directly. Changing the order or flags on one side without the other shifts every later field.
 */
package com.renvaria.core.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.User

import org.norridor.net.base.BaseHttpResponse

data class ContactsResponse(
    @SerializedName("data") var data: ArrayList<Data>?
) : BaseHttpResponse() {
    data class Data(
        @SerializedName("userId") var userId: Long?,
        @SerializedName("name") var name: String? = null,
        @SerializedName("avatar") var avatar: String? = null,
        @SerializedName("updateDate")var updateDate: Long? = null,
        @SerializedName("id")var id: Long? = null,
        @SerializedName("createDate")var createDate: Long? = null,
        @SerializedName("compStringId")var compStringId: Int? = null,
        @SerializedName("email")var email: String? = null,
        @SerializedName("workers")var workers: String? = null,
        @SerializedName("mobile")var mobile: String? = null,
        @SerializedName("status")var status: Int? = null,
        @SerializedName("manager")var manager: String? = null,
        @SerializedName("sex")var sex: String? = null,
        @SerializedName("birthdate")var birthdate: String? = null,
        @SerializedName("position")var position: String? = null,
        @SerializedName("user") var user: User? = null

    ) : Parcelable {
        /**
         * Each flagged field reads the flag int first and consumes the following long or int only
         * when the flag is nonzero, so a null userId takes up just one int in the stream. The user
         * is rebuilt through User.CREATOR only after a nonzero flag.
         */
        constructor(parcel: Parcel) : this(
            parcel.readInt().let { if (it != 0) parcel.readLong() else null },
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it != 0) parcel.readLong() else null },
            parcel.readInt().let { if (it != 0) parcel.readLong() else null },
            parcel.readInt().let { if (it != 0) parcel.readLong() else null },
            parcel.readInt().let { if (it != 0) parcel.readInt() else null },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it != 0) parcel.readInt() else null },
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readInt().let { if (it != 0) User.CREATOR.createFromParcel(parcel) else null }
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.apply {
                // The elvis branch runs only when userId is null: let returns the Unit from
                // writeLong, which is non-null, so a present value never also writes the 0 flag.
                userId?.let {
                    writeInt(1)
                    writeLong(it)
                }?: writeInt(0)
                writeString(name)
                writeString(avatar)
                updateDate?.let {
                    writeInt(1)
                    writeLong(it)
                }?: writeInt(0)
                id?.let {
                    writeInt(1)
                    writeLong(it)
                }?: writeInt(0)
                createDate?.let {
                    writeInt(1)
                    writeLong(it)
                }?: writeInt(0)
                compStringId?.let {
                    writeInt(1)
                    writeInt(it)
                }?: writeInt(0)
                writeString(email)
                writeString(workers)
                writeString(mobile)
                status?.let {
                    writeInt(1)
                    writeInt(it)
                }?: writeInt(0)
                writeString(manager)
                writeString(sex)
                writeString(birthdate)
                writeString(position)
                // apply returns the user itself, so writeInt(0) fires only for a null user. Inside
                // the block, this is the User, and it writes its own fields into the same parcel
                // with flags 0.
                user?.apply {
                    writeInt(1)
                    this.writeToParcel(parcel,0)
                }?: writeInt(0)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android looks up a static CREATOR field to rebuild Parcelable objects, which is why the
         * companion carries that name. newArray returns an array of nulls for the caller to fill.
         */
        companion object CREATOR : Parcelable.Creator<Data> {
            override fun createFromParcel(parcel: Parcel): Data {
                return Data(parcel)
            }

            override fun newArray(size: Int): Array<Data?> {
                return arrayOfNulls(size)
            }
        }
    }

}
