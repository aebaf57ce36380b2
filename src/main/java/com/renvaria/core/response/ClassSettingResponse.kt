/*
 * This has the same model type as the attendance setting response, but here "data" is a single
 * AttendanceSettingModel instead of a list.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.AttendanceSettingModel
import org.norridor.net.base.BaseHttpResponse

data class ClassSettingResponse(
    @SerializedName("data")
    var data: AttendanceSettingModel
): BaseHttpResponse()
