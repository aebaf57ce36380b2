/*
 * Maps a JSON response whose data is a list of entries, each pairing a creator's name and avatar
 * with one attached file's details. EnclosureInfo holds the raw fields Gson fills in and adds two
 * display strings, a readable size and an update time, each built on first read and cached in its
 * backing field.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.norridor.net.base.BaseNetworkRequest

data class MeetingFile(
    @SerializedName("data")
    var data: List<Data>?
) : BaseNetworkRequest() {
    data class Data(
        @SerializedName("createByName")
        var createByName: String?,
        @SerializedName("createByAvatar")
        var createByAvatar: String?,
        @SerializedName("enclosureInfo")
        var enclosureInfo: EnclosureInfo?
    )

    data class EnclosureInfo(
        @SerializedName("id")
        var id: Int?,
        @SerializedName("createDate")
        var createDate: Long?,
        @SerializedName("updateDate")
        var updateDate: Long,
        @SerializedName("companyId")
        var companyId: Int?,
        @SerializedName("type")
        var type: String?,
        @SerializedName("keyId")
        var keyId: Int?,
        @SerializedName("size")
        var size: Long,
        @SerializedName("mimetype")
        var mimetype: String?,
        @SerializedName("url")
        var url: String?,
        @SerializedName("downloadUrl")
        var downloadUrl: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("cdnBucket")
        var cdnBucket: String?,
        @SerializedName("cdnKey")
        var cdnKey: String?,
        @SerializedName("createBy")
        var createBy: String?,
        @SerializedName("updateBy")
        var updateBy: String?,
        @SerializedName("mongodbId")
        var mongodbId: String?
    ) {
        /**
         * Created by getDateFormat on first use and reused afterwards; like the two cached strings
         * it sits in the class body, so data class equals, hashCode, toString and copy ignore it.
         */
        private var dateFormat: SimpleDateFormat? = null

        // Computed once from size: KB below 1024 KB, MB above
        var sizeFormat: String? = null
            get() {
                // Setting the property to null makes the next read recompute it. Changing size
                // alone does not. Example: size 1536 gives s = 1.5 and "1.5KB"; size 2097152 gives
                // s = 2048, then 2 and "2MB", because "#.##" keeps at most two decimals and drops
                // trailing zeros.
                if (field == null) {
                    val df = DecimalFormat("#.##")
                    val s = size.toFloat() / 1024
                    field = if (s < 1024) {
                        df.format(s) + "KB"
                    } else {
                        df.format(s / 1024) + "MB"
                    }
                }
                return field
            }

        var updateDateFormate: String? = null
            get() {
                if (field == null) {
                    // Date(Long) reads updateDate as epoch milliseconds, and the text follows the
                    // JVM default time zone.
                    field = getDateFormat()?.format(Date(updateDate))
                }
                return field
            }

        private fun getDateFormat(): SimpleDateFormat? {
            if (dateFormat == null) {
                dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
            }
            return dateFormat
        }
    }
}
