/*
 * Builds the Gson request body for creating a schedule entry. Every field is nullable with no
 * default, so callers must pass each one, and times travel as strings.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName

data class CreateScheduleModel(
    @SerializedName("companyId")
    var companyId: Long?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("startTime")
    var startTime: String?,
    @SerializedName("endTime")
    var endTime: String?,
    @SerializedName("importance")
    var importance: Int?,
    @SerializedName("remind")
    var remind: Int?,
    @SerializedName("recur")
    var recur: Int?,
)
