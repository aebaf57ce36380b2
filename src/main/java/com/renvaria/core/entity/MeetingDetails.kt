/*
 * Gson-mapped model of a meeting-details response: a wrapper holding a nullable Data payload,
 * which nests the meeting record, the initiator's name, id and avatar, and a list of attachments.
 * Meeting turns its epoch-millisecond beginTime and endTime into one display string through two
 * lazily created formatters. That string is cached, so changing beginTime or endTime afterwards
 * has no effect until date is set back to null.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import org.norridor.net.base.BaseNetworkRequest

/**
 * The payload is nullable, so callers must null-check data before reading any nested field.
 */
data class MeetingDetails(
        @SerializedName("data") var data: Data?
): BaseNetworkRequest() {
    data class Data(
            @SerializedName("meetingRoomName") var meetingRoomName: String?,
            @SerializedName("meeting") var meeting: Meeting?,
            @SerializedName("initiatorInfo") var initiatorInfo: InitiatorInfo?,
            @SerializedName("enclosures") var enclosures: List<Enclosure>?,
    )

    /**
     * Only beginTime and endTime are non-null, because date passes them straight to Date(Long) as
     * epoch milliseconds.
     */
    data class Meeting(
            @SerializedName("id") var id: Int?,
            @SerializedName("createDate") var createDate: Long?,
            @SerializedName("updateDate") var updateDate: Long?,
            @SerializedName("companyId") var companyId: Int?,
            @SerializedName("meetingRoomId") var meetingRoomId: Int?,
            @SerializedName("initiatorId") var initiatorId: Int?,
            @SerializedName("title") var title: String?,
            @SerializedName("beginTime") var beginTime: Long,
            @SerializedName("endTime") var endTime: Long,
            @SerializedName("loopSign") var loopSign: Int?,
            @SerializedName("address") var address: String?,
            @SerializedName("content") var content: String?,
            @SerializedName("createBy") var createBy: Int?,
            @SerializedName("updateBy") var updateBy: Int?,
            @SerializedName("memberIds") var memberIds: Any?,
            @SerializedName("enclosureIds") var enclosureIds: Any?,
    ) {
        private var beginDateFormat: SimpleDateFormat? = null
            get() {
                if (field == null) {
                    // Uses the default locale and time zone, with two spaces between date and
                    // time, and is built on first access and then reused.
                    field = SimpleDateFormat("yyyy-MM-dd  HH:mm")
                }
                return field
            }
        private var endDateFormat: SimpleDateFormat? = null
            get () {
                if (field == null) {
                    // Only the clock time is shown for the end, so a meeting past midnight does
                    // not show its end date.
                    field = SimpleDateFormat("HH:mm")
                }
                return field
            }

        // Built once from beginTime and endTime as "begin date and time - end time", then cached
        var date: String? = null
            get() {
                // For example, 09:30 to 11:00 gives "yyyy-MM-dd  09:30 - 11:00" with the begin
                // date filled in.
                if (field == null) {
                    val beginDate = Date(beginTime)
                    val endDate = Date(endTime)

                    // Both formatter getters assign a value before returning, so the safe calls
                    // never insert "null" into the text.
                    field = "${beginDateFormat?.format(beginDate)} - ${endDateFormat?.format(endDate)}"
                }
                return field
            }
    }

    /**
     * Every field is nullable, so display code must handle a missing name or avatar.
     */
    data class InitiatorInfo(
            @SerializedName("name") var name: String?,
            @SerializedName("id") var id: Int?,
            @SerializedName("avatar") var avatar: String?,
    )
}
