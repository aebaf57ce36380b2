/*
 * Gson-mapped network body that groups desk tasks into three paged lists by status: to-do, ongoing
 * and complete.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import org.norridor.net.base.BaseNetworkRequest

data class DeskTask(
        @SerializedName("data") var data:Data?) : BaseNetworkRequest(){
    /**
     * Each of the three lists is nullable and stays null when its key is missing from the JSON.
     */
    data class Data(
            @SerializedName("todoTaskList") var todoTaskList: DeskTaskList?,
            @SerializedName("ongoingTaskList") var ongoingTaskList: DeskTaskList?,
            @SerializedName("completeTaskList") var completeTaskList: DeskTaskList?
    )

}
