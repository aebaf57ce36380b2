/*
 * Maps a response whose "data" object gives a panel id, a task total, and a list of Task entries
 * read into an ArrayList.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class PanelTask(
        @SerializedName("data")
        var data: Data?
) : BaseNetworkRequest() {
    data class Data(
            @SerializedName("panelId")
            var panelId: Int?,
            @SerializedName("taskTotal")
            var taskTotal: Int?,
            @SerializedName("taskList")
            var taskList: ArrayList<Task>?
    )
}
