/*
 * Models a schedule response whose payload maps day strings to lists of agendas, meetings and
 * tasks, and flattens them into one list of display rows. Data.list builds that list on first read
 * by walking the three maps in turn and turning every entry into a ScheduleFormat stamped with its
 * day key. It then sorts the rows by day on each read. Each ScheduleFormat later resolves its
 * color from its priority on demand, which needs Net.context to be set first.
 */
package com.renvaria.core.entity

import android.support.v4.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.renvaria.core.R
import org.norridor.common.kxt.toDate
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

data class Schedule(
        @SerializedName("data")
        var data: Data?
) : BaseNetworkRequest() {

    /**
     * Map values may be null; a null list adds no rows rather than failing the build.
     */
    data class Data(
            @SerializedName("agendaMap")
            var agendaMap: HashMap<String?, ArrayList<Agenda>?>?,
            @SerializedName("meetingMap")
            var meetingMap: HashMap<String?, ArrayList<Meeting>?>?,
            @SerializedName("taskMap")
            var taskMap: HashMap<String?, ArrayList<Task>?>?
    ) {
        /**
         * 会议优先级固定为 1，日程为 importance + 1，任务沿用自身优先级
         */
        var list: ArrayList<ScheduleFormat>? = null
            get() {
                // The list is built once and kept, so later edits to the three maps are not
                // reflected unless list is set back to null, which the public setter allows.
                if (field == null) {
                    // One pattern serves both parsing day keys into millis and formatting meeting
                    // millis back into day strings.
                    val format = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
                    field = arrayListOf()
                    // 日程
                    agendaMap?.forEach {
                        // A null key throws here, and a key not in yyyy-MM-dd form makes parse
                        // throw, so the whole build fails.
                        val key = it.key!!
                        // date holds the key's midnight in the device time zone as epoch millis,
                        // and every row from one key shares it.
                        val time = format.parse(key).time
                        field?.addAll(it.value?.map {
                            // Agenda times arrive as strings and are parsed with the day-only
                            // pattern, so startTime and endTime keep just the day while the Format
                            // fields keep the raw strings; importance 1 becomes priority 2.
                            ScheduleFormat(
                                    id = it?.id,
                                    priority = it?.importance?.run { this + 1 },
                                    title = it?.title,
                                    date = time,
                                    dateFormat = key,
                                    startTime = it?.startTime?.run { format.parse(this).time },
                                    endTime = it?.endTime?.run { format.parse(this).time },
                                    startTimeFormat = it?.startTime,
                                    endTimeFormat = it?.endTime
                            )
                        } ?: arrayListOf())
                    }
                    // 会议
                    meetingMap?.forEach {
                        val key = it.key!!
                        val time = format.parse(key).time
                        field?.addAll(it.value?.map {
                            // Meetings get the fixed priority 1; their epoch-millis times are kept
                            // as they are and also formatted to day strings for display.
                            ScheduleFormat(
                                    id = it?.id,
                                    priority = 1,
                                    title = it?.title,
                                    date = time,
                                    dateFormat = key,
                                    startTime = it?.beginTime,
                                    endTime = it?.endTime,
                                    startTimeFormat = format.format(it?.beginTime),
                                    endTimeFormat = format.format(it?.endTime)
                            )
                        } ?: arrayListOf())
                    }
                    // 任务
                    taskMap?.forEach {
                        val key = it.key!!
                        val time = format.parse(key).time
                        field?.addAll(it.value?.map {
                            // Tasks keep their own priority and epoch-millis dates, and their day
                            // strings come from the toDate extension with the same pattern.
                            ScheduleFormat(
                                    id = it?.id,
                                    priority = it?.priority,
                                    title = it?.title,
                                    date = time,
                                    dateFormat = key,
                                    startTime = it?.dateStart,
                                    endTime = it?.dateDue,
                                    startTimeFormat = it?.dateStart?.toDate("yyyy-MM-dd"),
                                    endTimeFormat = it?.dateDue?.toDate("yyyy-MM-dd")
                            )
                        } ?: arrayListOf())
                    }
                }
                field?.run {
                    if (size > 1) {
                        // Sorting runs on every read, not just after the build; sortBy is stable,
                        // so rows sharing a day stay in build order, with agendas first, then
                        // meetings, then tasks.
                        sortBy { it.date }
                    }
                }
                return field
            }
    }

    /**
     * 任务
     */
    data class Task(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("type")
            var type: String?,
            @SerializedName("companyId")
            var companyId: Int?,
            @SerializedName("projectId")
            var projectId: Int?,
            @SerializedName("creatorId")
            var creatorId: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("description")
            var description: String?,
            @SerializedName("assigneeId")
            var assigneeId: Int?,
            @SerializedName("priority")
            var priority: Int?,
            @SerializedName("dateStart")
            var dateStart: Long?,
            @SerializedName("dateDue")
            var dateDue: Long?,
            @SerializedName("status")
            var status: String?,
            @SerializedName("loop")
            var loop: String?,
            @SerializedName("sort")
            var sort: Int?,
            @SerializedName("project")
            var project: ProjectList?
    )

    /**
     * 会议
     */
    data class Meeting(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("companyId")
            var companyId: Int?,
            @SerializedName("initiatorId")
            var initiatorId: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("beginTime")
            var beginTime: Long?,
            @SerializedName("endTime")
            var endTime: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("avatar")
            var avatar: String?
    )

    /**
     * 日程
     */
    data class Agenda(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("companyId")
            var companyId: Int?,
            @SerializedName("userId")
            var userId: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("startTime")
            var startTime: String?,
            @SerializedName("endTime")
            var endTime: String?,
            @SerializedName("importance")
            var importance: Int?,
            @SerializedName("recur")
            var recur: String?,
            @SerializedName("remind")
            var remind: String?
    )

    /**
     * Flattened display row; date and dateFormat come from the map key the item was listed under,
     * not from the item's own fields.
     */
    data class ScheduleFormat(
            var id: Long?,
            var priority: Int?,
            var title: String?,
            var content: String? = null,
            var date: Long?,
            var dateFormat: String?,
            var startTime: Long?,
            var endTime: Long?,
            var startTimeFormat: String?,
            var endTimeFormat: String?
    ) {
        // Cached after the first read, so changing priority later leaves the stored color
        // unchanged.
        var typeColor: Int? = null
            get() {
                if (field == null) {
                    // Net.context must be non-null at the first read, or the !! throws.
                    field = ContextCompat.getColor(Net.context!!, when (priority) {
                        // Priority 1, the fixed meeting value, maps to the primary color, and 2
                        // and 3 map to the two other core colors; null or any other value is
                        // transparent. For example, an agenda with importance 2 has priority 3 and
                        // gets color_Core_FF6379.
                        1 -> R.color.colorCorePrimary
                        2 -> R.color.color_Core_FFC800
                        3 -> R.color.color_Core_FF6379
                        else -> android.R.color.transparent
                    })
                }
                return field
            }
            // Only the getter assigns the value, so callers cannot override the resolved color.
            private set
    }
}
