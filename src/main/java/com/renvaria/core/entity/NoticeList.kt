/*
 * Describes the JSON shape of a paged notice list for Gson, where each @SerializedName maps a JSON
 * key to a Kotlin property. Every property is nullable, so a key absent from the JSON leaves its
 * property null. NoticeList wraps a Data page, which carries paging counts and a list of Row
 * notices. Each Row can link to nested records such as an approval request, an agenda entry or a
 * meeting. Row also adds two display properties that are computed when read rather than parsed.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.norridor.net.base.BaseNetworkRequest

/**
 * The single data property is the payload; if the JSON has no data key it stays null, so readers
 * must null-check before reaching rows.
 */
data class NoticeList(
        @SerializedName("data")
        var data: Data?
) : BaseNetworkRequest() {

    /**
     * Paging values are taken as sent: total, pageNo and pages are not checked against the size of
     * rows, and rows may be null or empty.
     */
    data class Data(
            @SerializedName("total")
            var total: Int?,
            @SerializedName("pageNo")
            var pageNo: Int?,
            @SerializedName("pages")
            var pages: Int?,
            @SerializedName("rows")
            var rows: List<Row>?
    )

    /**
     * Only constructor properties take part in equals, hashCode, toString and copy; the two
     * display properties in the body are left out, so a copied Row computes its date text again.
     */
    data class Row(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("userId")
            var userId: Long?,
            @SerializedName("parentTypeId")
            var parentTypeId: Int?,
            @SerializedName("typeId")
            var typeId: Long?,
            @SerializedName("originatorType")
            var originatorType: Int?,
            @SerializedName("originatorId")
            var originatorId: Long?,
            @SerializedName("contentMap")
            var contentMap: ContentMap?,
            @SerializedName("looked")
            var looked: Boolean?,
            @SerializedName("important")
            var important: Int?,
            @SerializedName("company")
            var company: Company?,
            @SerializedName("project")
            var project: Project?,
            @SerializedName("approvalUserApply")
            var approvalUserApply: ApprovalUserApply?,
            @SerializedName("user")
            var user: User?,
            @SerializedName("agenda")
            var agenda: Agenda?,
            @SerializedName("meetingEntity")
            var meetingEntity: Meeting?,
            @SerializedName("task")
            var task: Task?
    ) {
        // Formatted once from createDate and cached
        var createDateFormat: String? = null
            get() {
                // Formatting happens on the first read only, so a later change to createDate does
                // not refresh the cached text, and a value assigned from outside is returned
                // unchanged.
                if (field == null) {
                    // A missing createDate falls back to 0L, the epoch, which reads 1970-01-01
                    // 00:00 when the default time zone is UTC; the device's default time zone
                    // decides the hour shown.
                    field = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
                            .format(Date(createDate ?: 0L))
                }
                return field
            }

        // Always derived from looked; the stored value is ignored
        var isLookedFormat: String? = null
            get() = if (looked == true) "已读" else "未读"
    }

    /**
     * Unlike Row, which uses Long for its ids, this record uses Int ids; state and content arrive
     * as plain strings and are not parsed here.
     */
    data class ApprovalUserApply(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("userId")
            var userId: Int?,
            @SerializedName("templateId")
            var templateId: Int?,
            @SerializedName("currentProcessId")
            var currentProcessId: Int?,
            @SerializedName("state")
            var state: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("approvalTemplate")
            var approvalTemplate: ApprovalTemplate?,
            @SerializedName("user")
            var user: User?
    )

    /**
     * Holds the notice text in two fields, msg and msgEn, and either one may be null independently
     * of the other.
     */
    data class ContentMap(
            @SerializedName("msg")
            var msg: String?,
            @SerializedName("msgEn")
            var msgEn: String?
    )

    /**
     * startTime and endTime are kept as strings, while Meeting stores beginTime and endTime as
     * Long values, so the two cannot be compared without converting one of them.
     */
    data class Agenda(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("companyId")
            var companyId: Int?,
            @SerializedName("userId")
            var userId: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("startTime")
            var startTime: String?,
            @SerializedName("endTime")
            var endTime: String?,
            @SerializedName("importance")
            var importance: Int?,
            @SerializedName("recur")
            var recur: String?,
            @SerializedName("remind")
            var remind: String?
    )

    /**
     * Besides its ids and Long times, Meeting carries name and avatar strings directly on the
     * record.
     */
    data class Meeting(
            @SerializedName("id")
            var id: Long?,
            @SerializedName("companyId")
            var companyId: Int?,
            @SerializedName("initiatorId")
            var initiatorId: Int?,
            @SerializedName("title")
            var title: String?,
            @SerializedName("beginTime")
            var beginTime: Long?,
            @SerializedName("endTime")
            var endTime: Long?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("avatar")
            var avatar: String?
    )
}
