/*
 * Gson-mapped model of a task list reply; the JSON key rows fills taskList with Task objects next
 * to a nullable total.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.Task

import org.norridor.net.base.BaseNetworkRequest

data class TaskListResponse(
    @SerializedName("data") var data: Data?
): BaseNetworkRequest() {

    data class Data(
        @SerializedName("rows") var taskList: ArrayList<Task>,
        @SerializedName("total") var total: Int?
    )

}
