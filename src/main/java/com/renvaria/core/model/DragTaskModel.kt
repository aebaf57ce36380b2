/*
 * Gson-mapped request data for moving one task: its id, the panel it lands in, and the resulting
 * task order.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class DragTaskModel(
    @SerializedName("afterMovePanelId") var afterMovePanelId: Long?, //移动后的面板id
    @SerializedName("moveTaskId") var moveTaskId: Long?, //要移动的任务id
    @SerializedName("afterMoveTaskIds") var afterMoveTaskIds: List<Long?>?//移动后的任务排序

)
