/*
 * Pairs the presenter's list, add and delete requests with the view callbacks each one calls when
 * it succeeds.
 */
package com.renvaria.desk.notes

import com.renvaria.core.entity.NoteBooks
import com.renvaria.core.model.AddNoteBooksModel

interface WorkNoteBooksContart {

    interface Persenter {

        fun getNoteBooksList()

        fun addNoteBooks(addNoteBooksModel: AddNoteBooksModel)

        fun deleteNoteBook(noteId: Long)

    }

    interface View {

        fun onGetNoteBooksList(noteBooks: NoteBooks)

        fun onAddNoteBooksSuccess()

        fun onDeleteNoteBookSuccess()
    }
}
