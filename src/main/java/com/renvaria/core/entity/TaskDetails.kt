/*
 * Gson-mapped response for one task's details, holding the task fields in the nested Data and the
 * creator in Creator. Data turns its status, start and due timestamps into a derived status code.
 * getStatusCharSequence maps that code to a colored label built from resources reached through
 * Net.context.
 */
package com.renvaria.core.entity

import android.support.v4.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.renvaria.core.R
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net

/**
 * The whole payload sits under the nullable "data" key, so callers must handle a missing body.
 */
data class TaskDetails(
        @SerializedName("data")      var data: Data?
) : BaseNetworkRequest() {

    data class Data(
            @SerializedName("taskId") var taskId: Long?,
            @SerializedName("type") var type: String?,
            @SerializedName("createTime") var createTime: Long?,
            @SerializedName("companyId") var companyId: Int?,
            @SerializedName("projectId") var projectId: Int?,
            @SerializedName("title") var title: String?,
            @SerializedName("description") var description: String?,
            @SerializedName("priority") var priority: Int?,
            @SerializedName("dateStart") var dateStart: Long?,
            @SerializedName("dateDue") var dateDue: Long?,
            @SerializedName("status") var status: Int?,
            @SerializedName("assigneeId") var assigneeId: Int?,
            @SerializedName("projectName") var projectName: String?,
            @SerializedName("userList") var userList: ArrayList<User?>?,
            @SerializedName("projectTaskLabelList") var projectTaskLabelList: ArrayList<ProjectTaskLabel>?,
            @SerializedName("loop") var loop: String?,
            @SerializedName("enclosures") var enclosures: List<Enclosure>?,
            @SerializedName("loopModel") var loopModel: LoopModel?,
            @SerializedName("remindDate") var remindDate: Any?,
            @SerializedName("creator") var creator: Creator?,
            @SerializedName("assignee") var assignee: Assignee?
    ) {
        private var isCompleted: Boolean = false

        fun setCompleted(completed: Boolean) {
            isCompleted = completed
        }

        /**
         * Completion is read only from status, so null or any value other than 1 gives false.
         */
        fun isCompleted(): Boolean = status == 1

        // For open tasks (status 0): 3 when past the due date, 4 when at least two thirds of the time span has passed
        fun getStatusType(): Int? {
            if (status == 0) {
                val now = System.currentTimeMillis()
                val dueTime = dateDue
                val startTime = dateStart
                // Both timestamps must be present and differ, which keeps the division below from
                // dividing by zero; otherwise the raw status is returned.
                if (startTime != null && dueTime != null && dueTime != startTime) {
                    if (now > dueTime) {
                        return 3
                    }
                    // Example: start 0, due 300, now 210 gives 0.7, which reaches 2/3 and yields
                    // 4. A now before the start gives a negative ratio and falls through.
                    val margin = (now - startTime).toFloat() / (dueTime - startTime)
                    if (margin >= 2.0 / 3) {
                        return 4
                    }
                }
            }
            // Covers non-open tasks, open tasks not yet near due, and a null status.
            return status
        }

        fun getStatusCharSequence(): CharSequence {
            val statusType = getStatusType()
            // Only codes 3 and 4 produce text; every other code, including null, gives an empty
            // label.
            return when (statusType) {
                3 -> CharSequenceHelper.setColor("（${Net.context.getString(R.string.core_overdue)}）", ContextCompat.getColor(Net.context, R.color.color_Core_FD6D64))
                4 -> CharSequenceHelper.setColor("（${Net.context.getString(R.string.core_draw_near)}）", ContextCompat.getColor(Net.context, R.color.color_Core_FFC800))
                else -> ""
            }
        }
    }


    /**
     * Author of the task, nested under the "creator" key.
     */
    data class Creator(
            @SerializedName("id") var id: Int?,
            @SerializedName("name") var name: String?,
            @SerializedName("avatar") var avatar: String?
    )
}
