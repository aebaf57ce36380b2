/*
 * Note record whose notebook is held as a nested NoteBook type.
 */
package com.renvaria.core.model

import com.google.gson.annotations.SerializedName
import com.renvaria.core.entity.User

/**
 * notebookId is a Long while the nested notebook's id is an Int, so comparing them needs a
 * conversion.
 */
data class AddNoteModel(
    @SerializedName("content")
    var content: String?,
    @SerializedName("createDate")
    var createDate: String?,
    @SerializedName("id")
    var id: Int?,
    @SerializedName("name")
    var name: String?,
    @SerializedName("noteBook")
    var noteBook: NoteBook?,
    @SerializedName("notebookId")
    var notebookId: Long?
) {
    /**
     * Same fields and JSON keys as AddNoteBooksModel, but a separate type, so one cannot be passed
     * where the other is expected.
     */
    data class NoteBook(
        @SerializedName("createDate")
        var createDate: String?,
        @SerializedName("id")
        var id: Int?,
        @SerializedName("mongodbId")
        var mongodbId: String?,
        @SerializedName("name")
        var name: String?,
        @SerializedName("numbers")
        var numbers: Int?,
        @SerializedName("ownerId")
        var ownerId: Int?,
        @SerializedName("user")
        var user: User?
    )
}
