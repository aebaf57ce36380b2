/*
 * Describes a JSON response that Gson maps into a note's fields under the "data" key. A nested
 * "noteBook" object carries that notebook's own fields and a User.
 */
package com.renvaria.core.entity

import com.google.gson.annotations.SerializedName
import org.norridor.net.base.BaseNetworkRequest

data class NoteDetail(
        @SerializedName("data")
        var data: Data?
) : BaseNetworkRequest(){
    /**
     * Every field is nullable, so a key absent from the JSON leaves its property null; callers
     * must check before use.
     */
    data class Data(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("notebookId")
            var notebookId: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("content")
            var content: String?,
            @SerializedName("noteBook")
            var noteBook: NoteBook?
    )

    /**
     * numbers and mongodbId are typed Any?, so Gson fills them with the generic form of the JSON
     * value, such as a map, list, string or Double.
     */
    data class NoteBook(
            @SerializedName("id")
            var id: Int?,
            @SerializedName("createDate")
            var createDate: Long?,
            @SerializedName("updateDate")
            var updateDate: Long?,
            @SerializedName("ownerId")
            var ownerId: Int?,
            @SerializedName("name")
            var name: String?,
            @SerializedName("numbers")
            var numbers: Any?,
            @SerializedName("user")
            var user: User?,
            @SerializedName("mongodbId")
            var mongodbId: Any?
    )
}
