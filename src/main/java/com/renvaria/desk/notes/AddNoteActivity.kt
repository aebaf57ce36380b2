/*
 * Lets the user write a note into one of the notebooks handed over by initIntent, preselecting the
 * first. The confirm button passes content, title and booksId to a lazily built AddNotePresenter;
 * when it reports success through onAddNoteSuccess, the activity returns RESULT_OK and finishes.
 */
package com.renvaria.desk.notes

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.R
import com.renvaria.core.entity.NoteBooks
import com.renvaria.core.model.AddNoteModel
import kotlinx.android.synthetic.main.activity_add_note.*
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.ToolbarHelper

class AddNoteActivity : BaseToolbarActivity(), AddNoteContract.View {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_note)

        initCenterTitle(getString(R.string.new_note))

        setBorderEnable(false)

        init()
    }

    private fun init() {

        // Read from the extra written by initIntent; the first entry becomes the default notebook.
        val booksList = intent.getParcelableArrayListExtra<NoteBooks.Data>(BOOKS_LIST_KEY)

        tvBooksName.text = booksList[0].name

        booksId = booksList[0].id!!

        tvBooksName.setOnClickListener {
            // Null names are shown as empty text, so each picker position matches the same index
            // in booksList.
            BottomDialogHelper.showTextSelectDialog(this, booksList.map { it.name ?: "" }) { position ->
                val data = booksList[position]
                tvBooksName.text = data?.name
                booksId = data?.id!!
            }
        }
    }


    /**
     * Id of the notebook currently shown in tvBooksName; it is sent with the note on confirm.
     */
    private var booksId: Long? = null

    private var presenter: AddNotePresenter? = null

        get() {
            // Created on first access, so presenter?.let in the menu callback always finds an
            // instance.
            if (field == null) {
                field = AddNotePresenter(this)
            }
            return field
        }

    companion object {

        private const val BOOKS_LIST_KEY = "booksList"

        fun initIntent(context: Context, booksList: ArrayList<NoteBooks.Data>): Intent {

            return Intent(context, AddNoteActivity::class.java).putExtra(BOOKS_LIST_KEY, booksList)
        }
    }


    override fun onAddNoteSuccess() {

        setResult(RESULT_OK)

        finish()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The helper's return value is dropped by let, and super's result is returned instead.
        return ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {

            presenter?.let {

                it.addNote(AddNoteModel(etNodeContent.text.toString(), null, null,
                        etNoteName.text.toString(), null, booksId))
            }

        }.let { super.onCreateOptionsMenu(menu) }
    }
}
