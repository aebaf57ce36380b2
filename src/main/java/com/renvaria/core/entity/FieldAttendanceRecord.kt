/*
 * Gson-mapped response holding one page of field attendance rows. Each Row carries ids, user,
 * photos and position fields, and derives two display strings from its raw date text on first
 * read, keeping the result for later reads.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import java.text.SimpleDateFormat
import java.util.Locale
import org.norridor.net.base.BaseNetworkRequest

data class FieldAttendanceRecord(@SerializedName(value = "data") var data: Data?): BaseNetworkRequest(){
    /**
     * Paging envelope read straight from the JSON; rows is null when the payload omits it.
     */
    data class Data(@SerializedName(value = "total") var total: Int?,
                    @SerializedName(value = "pageNo") var pageNo: Int?,
                    @SerializedName(value = "pages") var pages: Int?,
                    @SerializedName(value = "rows") var rows: List<Row>?)
    data class Row(@SerializedName(value = "id") var id: Int?,
                   @SerializedName(value = "createDate") var createDate: Long?,
                   @SerializedName(value = "updateDate") var updateDate: Long?,
                   @SerializedName(value = "companyId") var companyId: Int?,
                   @SerializedName(value = "userId") var userId: Int?,
                   @SerializedName(value = "departArray") var departArray: String?,
                   @SerializedName(value = "remark") var remark: String?,
                   @SerializedName(value = "position") var position: String?,
                   @SerializedName(value = "date") var date: String?,
                   @SerializedName(value = "photoId") var photoId: String?,
                   @SerializedName(value = "user") var user: User?,
                   @SerializedName(value = "photos") var photos: ArrayList<String>?,
                   @SerializedName(value = "positionName") var positionName: String?,
                   @SerializedName(value = "positionAddress") var positionAddress: String?,
                   @SerializedName(value = "longitude") var longitude: String?,
                   @SerializedName(value = "latitude") var latitude: String?){
        // Declared in the body, so equals, hashCode, copy and toString ignore it, and an assigned
        // value is returned as is instead of being derived.
        var timeFormat: String? = null
            get() {
                // A non-null result is cached in the backing field, but a null result is
                // recomputed on every read.
                if (field==null){
                    // Stays null if date is null or not in yyyy-MM-dd HH:mm form.
                    field = date?.let { d -> runCatching { SimpleDateFormat("HH:mm", Locale.CHINA).format(
                        SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(d)) }.getOrNull() }
                }
                return field
            }

        var dateFormat: String? = null
            get() {
                if (field==null){
                    // Keeps only the yyyy-MM-dd day part of date; runCatching turns any parse
                    // failure into null.
                    field = date?.let { d -> runCatching { SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(
                        SimpleDateFormat("yyyy-MM-dd hh:mm", Locale.CHINA).parse(d)) }.getOrNull() }
                }
                return field
            }
    }
}
