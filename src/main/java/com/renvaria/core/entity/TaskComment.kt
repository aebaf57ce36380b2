/*
 * Holds one task comment as Gson parses it, with its author and attached enclosures. It also
 * derives two display strings: the update time as text and the total attachment size. Each string
 * is computed on first read and then cached, so later changes to updateDate or enclosures do not
 * refresh it.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

import org.norridor.common.util.Formatter

data class TaskComment(
        @SerializedName("id")
        var id: Long?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long?,
        @SerializedName("content")
        var content: String?,
        @SerializedName("taskId")
        var taskId: Long?,
        @SerializedName("userId")
        var userId: Long?,
        @SerializedName("user")
        var user: User?,
        @SerializedName("enclosureIds")
        var enclosureIds: ArrayList<Long>?,
        @SerializedName("enclosures")
        var enclosures: List<Enclosure>?
) {
    /**
     * Transient keeps the formatter out of Gson serialization. It is built only when first needed.
     */
    @Transient private var dateFormat: SimpleDateFormat? = null
        get() {
            if (field == null) {
                field = SimpleDateFormat("yyyy-MM-dd HH:mm")
            }
            return field
        }
    var updateDateFormate: String? = null
        get() {
            if (field == null) {
                // A null updateDate is formatted as epoch 0 in the device's default time zone.
                field = dateFormat?.format(Date(updateDate ?: 0))
            }
            return field
        }
    var sizeFormat: String? = null
        get() {
            if (field == null) {
                var length: Long = 0
                enclosures?.run {
                    for (item in this) {
                        // Null enclosures, info or sizes add 0, so a null or empty list formats a
                        // size of 0.
                        length += item?.enclosureInfo?.size ?: 0
                    }
                }
                field = Formatter.formatFileSize(length)
            }
            return field
        }
}
