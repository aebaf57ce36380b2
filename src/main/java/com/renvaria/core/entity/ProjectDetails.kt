/*
 * ProjectDetails holds one project's data, filled by Gson through the SerializedName keys, plus
 * two display values computed lazily on first read: a completion percentage and a progress-bar
 * colour resolved from resources. It implements Parcelable by hand. writeToParcel writes every
 * constructor field in declaration order, and CREATOR.createFromParcel reads them back in exactly
 * that order to call the primary constructor, so adding or reordering a field means changing both
 * sides the same way. progress and progressColor are not parcelled, so a restored instance
 * recomputes them.
 */
package com.renvaria.core.entity

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.renvaria.core.R
import org.norridor.net.http.Net

/**
 * Description:项目详情实体
 */
data class ProjectDetails(
    /*本项目id*/
    @SerializedName("id") var id: Long?,
    /*本项目创建时间*/
    @SerializedName("createDate") var createDate: Long?,
    /*本项目更新时间*/
    @SerializedName("updateDate") var updateDate: Long?,
    /*项目名称*/
    @SerializedName("name") var name: String?,
    /*描述*/
    @SerializedName("description") var description: String?,
    /*公司ID*/
    @SerializedName("companyId") var companyId: Long?,
    /*项目状态*/
    @SerializedName("status") var status: Int?,
    /*项目拥有者*/
    @SerializedName("ownerId") var ownerId: Int?,
    /*项目logo地址*/
    @SerializedName("logo") var logo: String?,
    /*项目颜色*/
    @SerializedName("color") var color: String?,
    /*分类布局模式*/
    @SerializedName("taskLayoutStyle") var taskLayoutStyle: String?,
    /*项目类型*/
    @SerializedName("type") var type: String?,
    /*项目截止日期*/
    @SerializedName("dateDue") var dateDue: Long?,
    /*项目的任务总数*/
    @SerializedName("tasksCount") var tasksCount: Int?,
    /*项目成员总数*/
    @SerializedName("memberCount") var memberCount: Int?,
    /*项目我的是否关注*/
    @SerializedName("asterisk") var asterisk: Int?,
    /*今日任务*/
    @SerializedName("todayTask") var todayTask: Int?,
    /*已完成*/
    @SerializedName("finishTask") var finishTask: Int?,
    @SerializedName("ownerModle") var ownerModle: OwnerModle?,
    /*被邀请人*/
    @SerializedName("adduser") var adduser: List<Int?>?,
    @SerializedName("members") var members: ArrayList<User?>?
) : Parcelable {

    /**
     * 进度
     */
    var progress: Float? = null
        get() {
            // The value is cached in the backing field, so later changes to finishTask or
            // tasksCount do not update it unless progress is first set back to null. A null or
            // zero tasksCount gives 0f rather than dividing by zero.
            if (field == null) {
                field = if (tasksCount == null || tasksCount == 0) {
                    0f
                } else {
                    // Multiplying by 100f first forces float arithmetic: finishTask 3 and
                    // tasksCount 12 give 300f / 12 = 25f instead of integer 0. A null finishTask
                    // leaves the field null, so the getter runs again on the next read.
                    if (finishTask != null) (finishTask!! * 100f / tasksCount!!) else null
                }
            }
            return field
        }

    /**
     * 进度条颜色
     */
    var progressColor: Int? = null
        get() {
            if (field == null) {
                // The cast uses as, so a null or non-Context result from Net.getContext() throws
                // here.
                val context = Net.getContext() as Context
                field = ContextCompat.getColor(
                    context,
                    when (status) {
                        // Status 2 picks one colour resource, and every other status, including
                        // null, picks the other. The resolved colour int is cached like progress.
                        2 -> R.color.color_Core_999999
                        else -> R.color.color_Core_AAD772
                    }
                )
            }
            return field
        }

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents() = 0

    /**
     * run makes dest the receiver, so the bare writeInt and writeLong calls go to the parcel. Each
     * property is a var, so it is copied into a local val first, letting Kotlin smart-cast it to
     * non-null.
     */
    override fun writeToParcel(dest: Parcel, flag: Int): Unit = dest.run {
        val id = this@ProjectDetails.id
        // Nullable numbers use a presence flag: 0 alone for null, or 1 followed by the value. The
        // reader mirrors this with readInt() != 0.
        if (id == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(id)
        }
        val createDate = this@ProjectDetails.createDate
        if (createDate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(createDate)
        }
        val updateDate = this@ProjectDetails.updateDate
        if (updateDate == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(updateDate)
        }
        // writeString accepts null itself, so strings need no presence flag, and readString reads
        // them back directly.
        writeString(name)
        writeString(description)
        val companyId = this@ProjectDetails.companyId
        if (companyId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(companyId)
        }
        val status = this@ProjectDetails.status
        if (status == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(status)
        }
        val ownerId = this@ProjectDetails.ownerId
        if (ownerId == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(ownerId)
        }
        writeString(logo)
        writeString(color)
        writeString(taskLayoutStyle)
        writeString(type)
        val dateDue = this@ProjectDetails.dateDue
        if (dateDue == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeLong(dateDue)
        }
        val tasksCount = this@ProjectDetails.tasksCount
        if (tasksCount == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(tasksCount)
        }
        val memberCount = this@ProjectDetails.memberCount
        if (memberCount == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(memberCount)
        }
        val asterisk = this@ProjectDetails.asterisk
        if (asterisk == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(asterisk)
        }
        val todayTask = this@ProjectDetails.todayTask
        if (todayTask == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(todayTask)
        }
        val finishTask = this@ProjectDetails.finishTask
        if (finishTask == null) {
            writeInt(0)
        } else {
            writeInt(1)
            writeInt(finishTask)
        }
        // writeParcelable records the object's class along with its data. The reader restores it
        // with readParcelable and an explicit class loader.
        writeParcelable(ownerModle, flag)
        // A list is written as flag 1, its size, and then a flag and value for each element. For
        // example, [5, null] becomes 1, 2, 1, 5, 0, and a null list becomes a single 0.
        adduser?.also {
            writeInt(1)
            writeInt(it.size)
            it.forEach {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    writeInt(it)
                }
            }
        } ?: kotlin.run {
            writeInt(0)
        }
        members?.also {
            writeInt(1)
            writeInt(it.size)
            it.forEach {
                if (it == null) {
                    writeInt(0)
                } else {
                    writeInt(1)
                    // Users are written inline through User.writeToParcel with no class name. The
                    // reader must therefore call User.CREATOR directly rather than readParcelable.
                    it.writeToParcel(this, 0)
                }
            }
        } ?: kotlin.run {
            writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ProjectDetails> = object : Parcelable.Creator<ProjectDetails> {
            // Kotlin evaluates constructor arguments left to right, so each read consumes the
            // parcel in the same order writeToParcel produced it.
            override fun createFromParcel(source: Parcel): ProjectDetails = ProjectDetails(
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readLong() else null,
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                if (source.readInt() != 0) source.readLong() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                if (source.readInt() != 0) source.readInt() else null,
                source.readParcelable<OwnerModle>(ProjectDetails::class.java.classLoader),
                if (source.readInt() != 0) {
                    // The element count comes right after the presence flag, and the list is
                    // preallocated to that size.
                    val size = source.readInt()
                    ArrayList<Int?>(size).apply {
                        for (i in 0 until size) {
                            add(if (source.readInt() != 0) source.readInt() else null)
                        }
                    }
                } else {
                    null
                },
                if (source.readInt() != 0) {
                    val size = source.readInt()
                    ArrayList<User?>(size).apply {
                        for (i in 0 until size) {
                            // Each element's own flag decides between null and a User rebuilt from
                            // the following bytes.
                            add(if (source.readInt() != 0) User.CREATOR.createFromParcel(source) as User else null)
                        }
                    }
                } else {
                    null
                }
            )

            // Parcelable needs newArray to create typed arrays. Its slots start as null.
            override fun newArray(size: Int): Array<ProjectDetails?> = arrayOfNulls(size)
        }
    }
}
