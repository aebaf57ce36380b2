/*
 * Pairs a task id with a list of user ids.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * The list and its entries are nullable.
 */
data class TaskParticipantModel(
    @SerializedName("taskId")
    var taskId: Long?,

    @SerializedName("userIds")
    var userIds: ArrayList<Long?>?,
)
