/*
 * Carries a comment's task id, content and enclosure ids for Gson.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

/**
 * enclosureIds defaults to an empty list.
 */
data class SendTaskCommentModel(

    @SerializedName("taskId")
    var taskId: Long?,

    @SerializedName("content")
    var content: String?,

    @SerializedName("enclosureIds")
    var enclosureIds: List<Int>? = arrayListOf()
)
