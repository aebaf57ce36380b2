/*
 * Gson reads the response's "data" array into a list of AttendanceSettingModel entries, on a
 * BaseHttpResponse base.
 */
package com.renvaria.core.response

import com.google.gson.annotations.SerializedName
import com.renvaria.core.model.AttendanceSettingModel
import org.norridor.net.base.BaseHttpResponse

data class AttendanceSettingResponse(
    @SerializedName("data")
    var data: List<AttendanceSettingModel>
): BaseHttpResponse()
