/*
 * Task holds one task record whose fields are filled by Gson through the SerializedName keys, and
 * it can be shown and dragged as an item in a multi-item list. It works out display values on
 * demand: a due date formatted once and cached, and a status type that compares the current time
 * with the start and due dates for open tasks, which getStatusCharSequence turns into coloured
 * text. It also implements Parcelable. writeToParcel and the private Parcel constructor must read
 * and write the same fields in the same order, with a 1/0 presence flag in front of most nullable
 * values.
 */
package com.renvaria.core.entity

import android.os.Parcel
import android.os.Parcelable
import android.support.v4.content.ContextCompat
import com.freelib.multiitem.item.BaseItemData
import com.freelib.multiitem.item.ItemDrag
import com.google.gson.annotations.SerializedName
import com.renvaria.core.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.net.http.Net

/**
 * Every field is nullable. The order of the primary constructor parameters is also the order in
 * which the Parcel constructor passes its reads, so adding or moving a field means changing
 * writeToParcel and that constructor in step. assigneeId is an Int, while the other ids are Longs.
 */
data class Task(@SerializedName("id") var id: Long?,
                @SerializedName("createDate") var createDate: Long?,
                @SerializedName("updateDate") var updateDate: Long?,
                @SerializedName("type") var type: String?,
                @SerializedName("companyId") var companyId: Long?,
                @SerializedName("projectId") var projectId: Long?,
                @SerializedName("creatorId") var creatorId: Long?,
                @SerializedName("title") var title: String?,
                @SerializedName("description") var description: String?,
                @SerializedName("assigneeId") var assigneeId: Int?,
                @SerializedName("priority") var priority: Int?,
                @SerializedName("dateStart") var dateStart: Long?,
                @SerializedName("dateDue") var dateDue: Long?,
                @SerializedName("status") var status: Int?,
                @SerializedName("loop") var loop: String?,
                @SerializedName("sort") var sort: Int?,
                @SerializedName("project") var project: Project?,
                @SerializedName("creator") var creator: SimpleUserModel?,
                @SerializedName("loopModel") var loopModel: LoopModel?,
                @SerializedName("userList") var userList: ArrayList<User?>?,
                @SerializedName("subtaskNum") var subTaskNum: Int?,
                @SerializedName("subtaskCompleteNum") var subTaskCompleteNum: Int?,
                @SerializedName("panelId") var panelId: Long?,
                @SerializedName("mongodbId") var mongodbId: Long?,
                @SerializedName("remindDate") var remindDate: Long?,
                @SerializedName("taskLabelRelationList") var taskLabelRelationList: MutableList<TaskLabelRelation>?,
                @SerializedName("projectTaskLabelList") var projectTaskLabelList: ArrayList<ProjectTaskLabel?>?,
                @SerializedName("assignee") var assignee: Assignee?,
                @SerializedName("name") var name: String?,
                @SerializedName("avatar") var avatar: String?,
                @SerializedName("userId") var userId: Long?) : BaseItemData(), ItemDrag, Parcelable {

    // All three ItemDrag checks return true without looking at any field, so no task is ever
    // excluded from moving or dragging.
    override fun isCanMove(): Boolean {
        return true
    }

    override fun isCanDrag(): Boolean {
        return true
    }

    override fun isCanChangeRecycler(): Boolean {
        return true
    }

    // The Kotlin @Transient makes the JVM field transient, so Gson ignores this per-instance
    // formatter cache. It is created only on first use by getSimpleDateFormat.
    @Transient private var simpleDateFormat: SimpleDateFormat? = null

    // The first non-null result is cached in dateDueFormat, so later changes to dateDue are not
    // reflected until setDateDueFormat(null) clears the cache. While dateDue is null, the result
    // stays null and is recomputed on each call.
    fun getDateDueFormat(): String? {
        if (dateDueFormat == null) {
            // The date is formatted in the default time zone of the JVM or device, so the same
            // dateDue can show a different calendar day on devices set to different zones.
            dateDueFormat = dateDue?.let { getSimpleDateFormat()?.format(Date(it)) }
        }

        return dateDueFormat
    }

    fun setDateDueFormat(dateDueFormat: String?) {
        this.dateDueFormat = dateDueFormat
    }

    // Lazily builds a single yyyy-MM-dd formatter with Locale.CHINA and reuses it for every later
    // call on this instance.
    private fun getSimpleDateFormat(): SimpleDateFormat? {
        if (simpleDateFormat == null) {
            simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        }

        return simpleDateFormat
    }

    // This cache is not marked transient, so Gson treats it like the constructor fields. It is
    // also not written to the Parcel, so a task read back from a Parcel starts with an empty
    // cache.
    private var dateDueFormat: String? = null

    /**
     * For an open task (status 0) with a time span: 3 once past due,
     * 4 once two thirds of the span have elapsed, otherwise the stored status.
     */
    fun getStatusType(): Int? {
        // Only status 0 is reinterpreted. Any other value, including null, is returned unchanged.
        if (status == 0) {
            val now = System.currentTimeMillis()
            // Copying the mutable properties into locals means each date is read once for the null
            // checks and the arithmetic below.
            var dateStart = dateStart
            var dateDue = dateDue

            // Equal start and due dates are excluded because they would make the span below zero
            // and the division meaningless.
            if (dateStart == null
                    || dateDue == null
                    || dateStart == dateDue) {
                return status
            } else {
                // The comparison is strict, so when now equals dateDue the task is not yet
                // overdue. The ratio then equals 1, which still gives 4.
                if (now > dateDue!!) {
                    return 3
                } else {
                    // Example: dateStart=0, dateDue=300, now=200 gives 200f/300f, which rounds to
                    // the same float as 2f/3, so the result is 4. With now=150 the ratio is 0.5
                    // and status 0 is returned. If now is before dateStart, the ratio is negative
                    // and also falls through to status 0.
                    if ((now - dateStart!!)!!.toFloat() / (dateDue!! - dateStart!!)!!.toFloat() >= 2f / 3) {
                        return 4
                    }
                }
            }
        }

        return status
    }

    // Types 3 and 4 produce their string resource wrapped in full-width parentheses, together with
    // a colour resource, both resolved through Net.context and passed to
    // CharSequenceHelper.setColor. Every other type gives an empty string.
    fun getStatusCharSequence(): CharSequence {
        when (getStatusType()) {
            3 -> {
                return CharSequenceHelper.setColor(
                        "（${Net.context.getString(R.string.core_overdue)}）",
                        ContextCompat.getColor(Net.context, R.color.color_Core_FD6D64))
            }

            4 -> {
                return CharSequenceHelper.setColor(
                        "（${Net.context.getString(R.string.core_draw_near)}）",
                        ContextCompat.getColor(Net.context, R.color.color_Core_FFC800))
            }
        }

        return ""
    }

    override fun describeContents(): Int {
        return 0
    }

    // Nullable numbers are written as an int flag followed by the value only when it is present:
    // id=5 writes 1 then the long 5, while a null id writes just 0. Strings rely on writeString,
    // which accepts null itself.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        id?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        createDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        updateDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(type)

        companyId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        projectId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        creatorId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(title)
        parcel.writeString(description)

        assigneeId?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        priority?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        dateStart?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        dateDue?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        status?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        parcel.writeString(loop)

        sort?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // writeParcelable records the class along with the data and handles null itself, so
        // project and assignee need no separate flag.
        parcel.writeParcelable(project, flags)

        // creator and loopModel are written inline, without a class name, behind a flag. The
        // reader must therefore know their concrete types and build them through their CREATOR
        // fields.
        creator?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        loopModel?.let {
            parcel.writeInt(1)
            it.writeToParcel(parcel, 0)
        } ?: parcel.writeInt(0)

        // For lists the layout is a list flag, the size, and then each element. userList elements
        // carry their own null flag, so null users survive the round trip.
        userList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            for (user in it) {
                user?.let {
                    parcel.writeInt(1)
                    it.writeToParcel(parcel, 0)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)

        subTaskNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        subTaskCompleteNum?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        panelId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        mongodbId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        remindDate?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)

        // These relations go through writeParcelable with no per-element flag, unlike
        // projectTaskLabelList below. The reader must match that by calling readParcelable once
        // per element.
        taskLabelRelationList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            for (relation in it) {
                parcel.writeParcelable(relation, flags)
            }
        } ?: parcel.writeInt(0)

        projectTaskLabelList?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)

            for (label in it) {
                label?.let {
                    parcel.writeInt(1)
                    parcel.writeParcelable(label, 0)
                } ?: parcel.writeInt(0)
            }
        } ?: parcel.writeInt(0)

        parcel.writeParcelable(assignee, flags)
        parcel.writeString(name)
        parcel.writeString(avatar)

        userId?.let {
            parcel.writeInt(1)
            parcel.writeLong(it)
        } ?: parcel.writeInt(0)
    }

    // Kotlin evaluates the arguments left to right, which is what lines these sequential reads up
    // with the writes in writeToParcel. Each `readInt().let` consumes the presence flag and reads
    // a value only when the flag is non-zero.
    private constructor(source: Parcel)
            : this(source.readInt().let {
        if (it == 0) null else source.readLong()
    },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readString(),
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readString(),
            source.readString(),
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readString(),
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readParcelable<Project>(Task::class.java.classLoader),
            source.readInt().let {
                if (it == 0) null else SimpleUserModel.CREATOR.createFromParcel(source)
            },
            source.readInt().let {
                if (it == 0) null else LoopModel.CREATOR.createFromParcel(source)
            },
            source.readInt().let {
                // The list is created with the stored size as its capacity. The loop then
                // consumes, for each entry, a flag and, when the flag is set, a User written
                // inline by writeToParcel.
                if (it == 0) null else source.readInt().let { size -> ArrayList<User?>(size).apply {
                    for (i in 0 until size) {
                        add(source.readInt().let {
                            if (it == 0) null else User.CREATOR.createFromParcel(source)
                        })
                    }
                } }
            },
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readInt().let {
                if (it == 0) null else source.readInt()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                if (it == 0) null else source.readLong()
            },
            source.readInt().let {
                // This loop consumes one readParcelable per element with no flag, the same layout
                // the writer produced.
                if (it == 0) null else source.readInt().let { size -> ArrayList<TaskLabelRelation>(size).apply {
                    for (i in 0 until size) {
                        add(source.readParcelable<TaskLabelRelation>(Task::class.java.classLoader))
                    }
                } }
            },
            source.readInt().let {
                if (it == 0) null else source.readInt().let { size -> ArrayList<ProjectTaskLabel?>(size).apply {
                    for (i in 0 until size) {
                        add(source.readInt().let {
                            if (it == 0) null else source.readParcelable<ProjectTaskLabel>(Task::class.java.classLoader)
                        })
                    }
                } }
            },
            source.readParcelable<Assignee>(Task::class.java.classLoader),
            source.readString(),
            source.readString(),
            source.readInt().let {
                if (it == 0) null else source.readLong()
            }
    )

    // SimpleUserModel is a nested id, name and avatar record. It uses the same presence-flag
    // layout for its nullable id and is written inline by Task, behind Task's own flag.
    data class SimpleUserModel(@SerializedName("id") var id: Long?,
                               @SerializedName("name") var name: String?,
                               @SerializedName("avatar") var avatar: String?) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            id?.let {
                parcel.writeInt(1)
                parcel.writeLong(it)
            } ?: parcel.writeInt(0)
            parcel.writeString(name)
            parcel.writeString(avatar)
        }

        // The reads follow the write order: the flag and optional id, then name, then avatar.
        private constructor(source: Parcel) : this(source.readInt().let {
            if (it == 0) null else source.readLong()
        }, source.readString(), source.readString())

        companion object {
            // @JvmField exposes CREATOR as a static field, which is where the Android Parcelable
            // machinery looks for it.
            @JvmField
            val CREATOR: Parcelable.Creator<SimpleUserModel> = object : Parcelable.Creator<SimpleUserModel> {
                override fun createFromParcel(source: Parcel): SimpleUserModel {
                    return SimpleUserModel(source)
                }

                override fun newArray(size: Int): Array<SimpleUserModel?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }


    // This CREATOR rebuilds a Task through the private Parcel constructor and also makes empty
    // arrays for Parcelable array reads.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Task> = object : Parcelable.Creator<Task> {
            override fun createFromParcel(source: Parcel): Task {
                return Task(source)
            }

            override fun newArray(size: Int): Array<Task?> {
                return arrayOfNulls(size)
            }
        }
    }
}
