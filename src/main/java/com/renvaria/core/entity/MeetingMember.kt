/*
 * Maps a JSON response listing meeting members, and lets each member serve as an IndexableEntity
 * whose index text is its name.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.common.indexablerv.IndexableEntity
import org.norridor.net.base.BaseNetworkRequest

data class MeetingMember(
    @SerializedName("data")
    var `data`: List<Data>?
) : BaseNetworkRequest() {
    data class Data(
        @SerializedName("name")
        var name: String?,
        @SerializedName("mobile")
        var mobile: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("avatar")
        var avatar: String?
    ) : IndexableEntity {
        override fun getFieldIndexBy(): String {
            // A missing name gives an empty index string, not null.
            return this.name ?: ""
        }

        override fun setFieldIndexBy(indexField: String?) {
            // Setting the index text overwrites the member's name.
            this.name = indexField
        }

        /**
         * The pinyin passed in is not stored anywhere.
         */
        override fun setFieldPinyinIndexBy(pinyin: String?) {

        }

    }

}
