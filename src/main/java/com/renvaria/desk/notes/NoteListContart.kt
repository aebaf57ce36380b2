/*
 * Links the note list screen to its presenter: paging and refresh requests carry a book id, and a
 * deletion reports the same note id back.
 */
package com.renvaria.desk.notes

import com.renvaria.core.entity.Note

interface NoteListContart {

    interface View {
        fun onGetNoteList(note: Note)
        fun onLoadMoreNoteList(note: Note)
        fun onDeleteNoteSuccess(noteId: Long)
    }

    interface Persenter {
        fun getNoteList(booksId: Long)
        fun loadMore(booksId: Long)
        fun refresh(booksId: Long)
        fun deleteNote(noteId: Long)
    }
}
