/*
 * Links the add-note screen and presenter; the view only hears success.
 */
package com.renvaria.desk.notes

import com.renvaria.core.model.AddNoteModel

interface AddNoteContract {

    interface View {

        fun onAddNoteSuccess()
    }

    interface Presenter {

        fun addNote(addNoteModle: AddNoteModel)
    }
}
