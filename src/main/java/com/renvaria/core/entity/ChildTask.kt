/*
 * Holds one child task as read by Gson and lets it pass between Android components as a
 * Parcelable. The private Parcel constructor and writeToParcel mirror each other field by field,
 * in declaration order. Each nullable number or nested user model is preceded by an int flag: 0
 * for null, 1 for a value. Strings go through writeString with no flag. CREATOR is what the
 * framework calls to rebuild instances.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class ChildTask(
    @SerializedName("taskId") var taskId: Long?,
    @SerializedName("title") var title: String?,
    @SerializedName("creatorId") var creatorId: Long?,
    @SerializedName("id") var id: Long? = null,
    @SerializedName("assigneeId") var assigneeId: Long? = null,
    @SerializedName("createDate") var createDate: Long? = null,
    @SerializedName("dateDue") var dateDue: Long? = null,
    @SerializedName("description") var description: String? = null,
    @SerializedName("followers") var followers: SimpleUserInfoModel? = null,
    @SerializedName("status") var status: Int? = null,
    @SerializedName("updateDate") var updateDate: Long? = null,
    @SerializedName("user") var user: SimpleUserInfoModel? = null
) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = Creator()
    }

    class Creator : Parcelable.Creator<ChildTask> {
        override fun createFromParcel(source: Parcel): ChildTask = ChildTask(source)
        override fun newArray(size: Int): Array<ChildTask?> = arrayOfNulls(size)
    }

    /**
     * Reads must follow writeToParcel's order exactly, or every later field shifts. Example: a
     * null taskId writes only 0, so the first readInt returns 0 and no readLong follows.
     */
    private constructor(source: Parcel) : this(
        if (source.readInt() == 0) null else source.readLong(),
        source.readString(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else source.readLong(),
        source.readString(),
        if (source.readInt() == 0) null else SimpleUserInfoModel.CREATOR.createFromParcel(source),
        if (source.readInt() == 0) null else source.readInt(),
        if (source.readInt() == 0) null else source.readLong(),
        if (source.readInt() == 0) null else SimpleUserInfoModel.CREATOR.createFromParcel(source)
    )

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            // The !! is needed because a mutable property cannot be smart-cast after the null
            // check.
            if (taskId == null) writeInt(0) else {
                writeInt(1)
                writeLong(taskId!!)
            }
            // No presence flag here, because readString in the constructor returns null where null
            // was written.
            writeString(title)
            if (creatorId == null) writeInt(0) else {
                writeInt(1)
                writeLong(creatorId!!)
            }
            if (id == null) writeInt(0) else {
                writeInt(1)
                writeLong(id!!)
            }
            if (assigneeId == null) writeInt(0) else {
                writeInt(1)
                writeLong(assigneeId!!)
            }
            if (createDate == null) writeInt(0) else {
                writeInt(1)
                writeLong(createDate!!)
            }
            if (dateDue == null) writeInt(0) else {
                writeInt(1)
                writeLong(dateDue!!)
            }
            writeString(description)
            if (followers == null) writeInt(0) else {
                writeInt(1)
                followers!!.writeToParcel(this, 0)
            }
            if (status == null) writeInt(0) else {
                writeInt(1)
                writeInt(status!!)
            }
            if (updateDate == null) writeInt(0) else {
                writeInt(1)
                writeLong(updateDate!!)
            }
            if (user == null) writeInt(0) else {
                writeInt(1)
                user!!.writeToParcel(this, 0)
            }
        }
    }

}
