/*
 * Holds a paged list of meetings parsed from JSON, with Gson mapping each annotated key onto the
 * matching property of Data and Row. Data carries the paging counters and the rows. Each Row adds
 * two display values that are computed on first read and then cached in their backing fields: a
 * status label coloured by its value, and a begin-to-end time text. Both read other Row
 * properties, so they keep the values those properties had at that first read.
 */
package com.renvaria.core.entity

import android.support.v4.content.ContextCompat
import com.google.gson.annotations.SerializedName
import com.renvaria.core.R
import java.text.SimpleDateFormat
import java.util.Date
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.Net

class PersonalMeeting(
    @SerializedName("data")
    var data: Data?
) : BaseNetworkRequest(){

    data class Data(

        @SerializedName("total")
        var total: Int?,
        @SerializedName("pageNo")
        var pageNo: Int?,
        @SerializedName("pages")
        var pages: Int?,
        @SerializedName("rows")
        var rows: List<Row>?)

    data class Row (
        @SerializedName("id")
        var id: Long?,

        @SerializedName("compayId")
        var compayId: Int?,

        @SerializedName("title")
        var title: String?,

        @SerializedName("initiatorId")
        var initiatorId: Int?,

        @SerializedName("beginTime")
        var beginTime: Long,

        @SerializedName("endTime")
        var endTime: Long,

        @SerializedName("content")
        var content: String?,

        @SerializedName("roomName")
        var roomName: String?,

        @SerializedName("userName")
        var userName: String?,

        @SerializedName("userAvatar")
        var userAvatar: String?,

        @SerializedName("discussCount")
        var discussCount: String?,

        @SerializedName("enclosureCount")
        var enclosureCount: String?,

        @SerializedName("status")
        var status: String?,

        @SerializedName("createTime")
        var createTime: Long?) {



        // Status text coloured by its value, built lazily
        var statusCharSequence: CharSequence? = null
            get() {
                // The result is cached only when status matches one of the four listed values. Any
                // other value, null included, leaves the field null, so each later read repeats
                // the check and returns null.
                if (field == null) {
                    var color:Int? = null
                    when (status) {
                        "已完成" -> color = R.color.color_Core_999999
                        "进行中" -> color = R.color.Color_LibCommon_007AFF
                        "未开始" -> color = R.color.color_Core_FF6379
                        "已结束" -> color = R.color.color_Core_999999
                    }
                    if (color != null) {
                        // The colour resource is resolved through Net.context at the first read
                        // where a status value matches.
                        field = CharSequenceHelper.setColor(status, ContextCompat.getColor(Net.context, color))
                    }
                }
                return field
            }

        private var beginDateFormat: SimpleDateFormat? = null
            get() {
                if (field == null) {
                    // The formatters are created on first use and kept for each row. The begin
                    // pattern has two spaces between the date and the time.
                    field = SimpleDateFormat("yyyy-MM-dd  HH:mm")
                }
                return field
            }

        private var endDateFormat: SimpleDateFormat? = null
            get() {
                if (field == null) {
                    field = SimpleDateFormat("HH:mm")
                }
                return field
            }

        // Meeting time span text, built lazily
        var date: String? = null
            get() {
                // beginTime and endTime are read as epoch milliseconds and formatted in the
                // default time zone. The end shows only hours and minutes, so the text is shaped
                // like "yyyy-MM-dd  HH:mm - HH:mm" even when the meeting ends on a later day.
                if (field == null) {
                    val beginDate = Date(beginTime)
                    val endDate = Date(endTime)
                    field = beginDateFormat?.format(beginDate) +
                            " - " + endDateFormat?.format(endDate)
                }
                return field
            }
    }
}
