package com.renvaria.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize

/**
 * 时间设置 保存需要实体
 */
@Parcelize
data class PunchAddTimeModel(
    @SerializedName("id")
    var id: Int?,
    @SerializedName("workday")
    var workday: AttendanceSettingModel.Workday?,
    @SerializedName("times")
    var times: List<AttendanceSettingModel.Times?>?
) : Parcelable
