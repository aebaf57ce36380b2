/*
 * Models a field-attendance record for Gson: photo ids, a remark, and a position kept as a JSON
 * string. The nested Position type turns itself into JSON through toString, which gives the text
 * the position field expects.
 */
package com.renvaria.core.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 外勤-模型
 **/
data class FieldAttendanceModel(
        /**
         * 图片id数组
         */
        @SerializedName("photoId")
        var photoId: ArrayList<String>?,
        /**
         * 位置对象，以json字符串的形式存入
         */
        @SerializedName("position")
        var position: String?,
        /**
         * 备注
         */
        @SerializedName("remark")
        var remark: String?
) {
    data class Position(
            /**
             * 名称 地址名称
             */
            @SerializedName("name")
            var name: String?,
            /**
             * 详细地址
             */
            @SerializedName("address")
            var address: String?,
            /**
             * 纬度
             */
            @SerializedName("latitude")
            var latitude: Double?,
            /**
             * 经度
             */
            @SerializedName("longitude")
            var longitude: Double?
    ) {
        /**
         * Any string conversion of a Position, string templates included, yields JSON instead of
         * the default data-class text, and a default Gson instance leaves out null fields.
         */
        override fun toString(): String {
            return Gson().toJson(this)
        }
    }
}
