/*
 * Describes one attachment file as exchanged through Gson, with storage keys, URLs, creator,
 * updater and timestamps. Size and update time each keep a display string. Setters store a
 * formatted copy, and getters reformat from the current raw value, so reads match the raw value
 * however it was filled. The nested UpdateByMap is parcelable.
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
 * The downloadUrl and companyId defaults are evaluated once, at construction, and only when those
 * arguments are omitted.
 */
data class EnclosureModel(//附件model
    @SerializedName("md5") val md5: String?,//文件MD5信息
    @SerializedName("cdnBucket") var cdnBucket: String?,
    @SerializedName("cdnKey") var cdnKey: String?,
    @SerializedName("mimetype") var mimeType: String?,
    @SerializedName("name") var name: String?,
    @SerializedName("type") var type: Int?,//文件类型
    @SerializedName("url") var url: String?,//完整地址
    @SerializedName("downloadUrl") var downloadUrl: String? = url + "?attname=",//下载地址
    @SerializedName("companyId") val companyId: Long? = BaseParameters.companyId,
    @SerializedName("id") var id: Long?=null,//唯一主键
    @SerializedName("keyId") var keyId: Long?=null,
    @SerializedName("createDate") var createDate: Long?=null,
    @SerializedName("folderId") var folderId: Long?=null,
    @SerializedName("createBy") var createBy: Long?=null,//创建者
    @SerializedName("updateBy") var updateBy: Long?=null,//修改者
    @SerializedName("content") var content: String?=null,//如果是文本，则需要文本内容
    @SerializedName("mongodbId") var mongodbId: Long?=null,//mongdb 主键
    @SerializedName("updateByMap") var updateByMap: UpdateByMap? = null//修改者信息

) {
    /**
     * Declared in the body, so it is left out of the generated equals, hashCode, toString and
     * copy, as are size and updateDate.
     */
    var select: Boolean = false//是否当前选中

    @SerializedName("size")
    var size: Long = 0L//文件大小(b)
        set(value) {
            sizeFormat = Formatter.formatFileSize(value)
            field = value
        }

    @SerializedName("updateDate")
    var updateDate: Long? = null
        set(value) {
            // A null value formats Date(0) instead of clearing the text; a tab separates date and
            // time.
            updateDateFormat = SimpleDateFormat("yyyy-MM-dd\tHH:mm", Locale.ROOT).format(Date(value ?: 0L))
            field = value
        }

    /**
     * This stays empty until updateDate is assigned. Both are formatted from their values whenever
     * those are set, so they also hold when Gson fills the fields without calling the setters.
     */
    var updateDateFormat: String = ""//友好时间
        get() = updateDate?.let { SimpleDateFormat("yyyy-MM-dd\tHH:mm", Locale.ROOT).format(Date(it)) } ?: field
    /**
     * For size 0 the stored text, initially "0M", is returned; any nonzero size is reformatted on
     * every read.
     */
    var sizeFormat: String = "0M"//文件大小格式化
        get() = if (size != 0L) Formatter.formatFileSize(size) else field

    @Parcelize
    data class UpdateByMap(
        @SerializedName("name") var name: String?,
        @SerializedName("id") var id: Long?,
        @SerializedName("avatar") var avatar: String?,
        var select: Boolean = false//是否当前选中
    ) : Parcelable
}
