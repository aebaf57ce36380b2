/*
 * Holds one file record mapped from JSON by Gson, plus display strings derived from it. The
 * constructor carries the serialized fields. updateDate and size sit in the body, and their
 * setters also refresh their formatted companions. The companions' getters format the raw value
 * again, so they stay right when Gson writes fields directly. UpdateByMap nests the updater's
 * name, id and avatar as a Parcelable.
 */
package com.renvaria.core.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.renvaria.core.parameters.BaseParameters
import org.norridor.common.util.Formatter
import kotlinx.android.parcel.Parcelize
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The downloadUrl and companyId defaults are evaluated once, at construction, so later changes to
 * url or BaseParameters.companyId don't reach them.
 */
data class FileModel(
    @SerializedName("md5")
    val md5: String?,
    @SerializedName("cdnBucket")
    var cdnBucket: String?,
    @SerializedName("cdnKey")
    var cdnKey: String?,
    @SerializedName("mimetype")
    var mimeType: String?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("type")
    var type: Int?,
    @SerializedName("url")
    var url: String?,
    @SerializedName("downloadUrl")
    var downloadUrl: String? = url + "?attname=",
    @SerializedName("companyId")
    val companyId: Long? = BaseParameters.companyId,
    @SerializedName("id")
    var id: Long? = null,
    @SerializedName("keyId")
    var keyId: Long? = null,
    @SerializedName("folderId")
    var folderId: Long? = null,
    @SerializedName("createDate")
    var createDate: Long? = null,
    @SerializedName("createBy")
    var createBy: Long? = null,
    @SerializedName("updateBy")
    var updateBy: Long? = null,
    @SerializedName("content")
    var content: String? = null,
    @SerializedName("mongodbId")
    var mongodbId: Long? = null,
    @SerializedName("updateByMap")
    var updateByMap: UpdateByMap? = null,               //文件更新人
    @SerializedName("adminId")
    var adminId: Long? = null,
    @SerializedName("adminAvatar")
    var adminAvatar: String? = null,
    @SerializedName("adminName")
    var adminName: String? = null,
    @SerializedName("powerType")
    var powerType: Int? = null,
){

    var select=false

    @SerializedName("updateDate")
    var updateDate: Long? = null
        set(value){
            // The pattern puts a tab between date and time, and a null value is formatted as epoch
            // zero before the field is stored.
            val format=SimpleDateFormat("yyyy-MM-dd\tHH:mm", Locale.ROOT)
            updateDateFormat=format.format(Date(value?:0))
            field=value
        }

    /**
     * 更新时间格式化. Formatted from updateDate whenever that is set, so it also holds when Gson
     * fills the fields without calling the setters.
     */
    var updateDateFormat:String=""
        get()=updateDate?.let { SimpleDateFormat("yyyy-MM-dd\tHH:mm", Locale.ROOT).format(Date(it)) }?:field

    @SerializedName("size")
    var size:Long=0L
    set(value){
        // Storing 0 here replaces the "0M" default with whatever formatFileSize gives for 0, and
        // the sizeFormat getter then returns that.
        sizeFormat=Formatter.formatFileSize(value)
        field=value
    }

    /**
     * 文件大小格式化. Formatted from a non-zero size, also when Gson set it without the setter.
     */
    var sizeFormat:String="0M"
        get()=if(size!=0L) Formatter.formatFileSize(size) else field

    /**
     * Parcelize generates the Parcelable code from the constructor properties, select included.
     */
    @Parcelize
    data class UpdateByMap(
        @SerializedName("name")
        var name: String?,
        @SerializedName("id")
        var id: Long?,
        @SerializedName("avatar")
        var avatar: String?,
        var select:Boolean=false):Parcelable
}
