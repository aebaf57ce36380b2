/*
 * Shows the user's notebooks in a two-column grid and lets them open, delete or create notebooks,
 * or add a note. The presenter makes each request and reports back through the View callbacks: a
 * list reply fills the adapter, an add reply triggers a reload, and a delete reply removes the row
 * saved in position. The presenter, the adapter, the popup view and the popup window are each
 * created lazily on first use and then reused. The toolbar add button opens the arrow popup, whose
 * two entries get their click listeners in init.
 */
package com.renvaria.desk.notes

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.InputType
import android.view.Menu
import android.view.View
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication

import com.renvaria.R
import com.renvaria.adpter.NoteBooksAdapter
import com.renvaria.core.entity.NoteBooks
import com.renvaria.core.model.AddNoteBooksModel

import kotlinx.android.synthetic.main.activity_work_notes.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.view.ActionMenuView
import org.norridor.common.view.ArrowPopupWindow

import rx_activity_result2.RxActivityResult

class WorkNoteBooksActivity : BaseToolbarActivity(), WorkNoteBooksContart.View {

    /**
     * Built on first getPresenter call with this activity as its view, so request results arrive
     * through the View callbacks below.
     */
    private var presenter: WorkNoteBooksPresenter? = null
    /**
     * Attached to recyclerView the first time getAdapter runs, so getAdapter must not be called
     * before setContentView.
     */
    private var adapter: NoteBooksAdapter? = null
    private var popupWindowView: View? = null
    private var arrowPopupWindow: ArrowPopupWindow? = null
    /**
     * Index of the notebook whose delete was last confirmed; onDeleteNoteBookSuccess removes this
     * row, and a later confirmation overwrites it.
     */
    var position: Int = 0
    /**
     * Latest notebook list from the server, handed to AddNoteActivity; it starts empty, so adding
     * a note does nothing until the first load succeeds.
     */
    private var noteBookList: ArrayList<NoteBooks.Data>? = ArrayList()

    fun getPresenter(): WorkNoteBooksPresenter? {
        if (presenter == null) {
            presenter = WorkNoteBooksPresenter(this)
        }
        return presenter
    }

    fun getAdapter(): NoteBooksAdapter? {
        if (adapter == null) {
            adapter = NoteBooksAdapter()
            recyclerView.adapter = adapter
        }
        return adapter
    }

    /**
     * Wraps the single inflated popup view, so the listeners set on it in init stay in place every
     * time the popup is shown.
     */
    fun getArrowPopupWindow(): ArrowPopupWindow? {
        if (arrowPopupWindow == null) {
            arrowPopupWindow = ArrowPopupWindow(getPopupWindowView())
        }
        return arrowPopupWindow
    }

    /**
     * Inflated with no parent and kept, so findViewById in init and the popup window work on the
     * same view.
     */
    private fun getPopupWindowView(): View? {
        if (popupWindowView == null) {
            popupWindowView = layoutInflater.inflate(R.layout.popup_window_notes, null)
        }
        return popupWindowView

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before init, because init and getAdapter touch recyclerView.
        setContentView(R.layout.activity_work_notes)
        initCenterTitle(getString(R.string.notes))
        setBorderEnable(false)
        init()
    }

    fun init() {
        // Starts the first load; the reply comes later through onGetNoteBooksList.
        getPresenter()?.getNoteBooksList()
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        getAdapter()?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                // Opens the note list for the tapped notebook with its id and name, and reloads
                // the notebooks when that screen returns RESULT_OK.
                RxActivityResult.on(this@WorkNoteBooksActivity)
                        .startIntent(NoteListActivity.initIntent(this@WorkNoteBooksActivity, getAdapter()?.data!![position]?.id!!, getAdapter()?.data!![position]?.name.toString()))
                        .subscribe { result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                getPresenter()?.getNoteBooksList()
                            }
                        }
            }
        })
        getAdapter()?.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener {
            override fun onLongClicked(view: View, position: Int) {
                // Asks for confirmation, showing the notebook's name; the trailing lambda runs
                // only if the user confirms.
                NotificationHelper.showHintDialog(this@WorkNoteBooksActivity, getString(R.string.delete_notebook_or_not_string, getAdapter()?.data!![position]?.name)) {
                    // Saved before the request so the success callback knows which row to remove.
                    this@WorkNoteBooksActivity.position = position
                    getPresenter()?.deleteNoteBook(getAdapter()?.data!![position]?.id!!)
                }
            }
        })
        /*添加笔记*/
        getPopupWindowView()?.findViewById<TextView>(R.id.tvNote)!!.setOnClickListener {
            // Opens AddNoteActivity only when at least one notebook has loaded; with an empty or
            // null list the tap just closes the popup.
            if ((noteBookList?.size ?: 0) > 0) {
                RxActivityResult.on(this@WorkNoteBooksActivity)
                        .startIntent(AddNoteActivity.initIntent(this, noteBookList!!))
                        .subscribe { result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                getPresenter()?.getNoteBooksList()
                            }
                        }
            }
            // Runs in both branches, so the popup closes whether or not the add screen opened.
            getArrowPopupWindow()?.dismiss()
        }
        /*新建笔记本*/
        getPopupWindowView()?.findViewById<TextView>(R.id.tvNoteBooks)!!.setOnClickListener {
            // Asks for the new notebook's name; the title is sized to 16sp, converted to pixels
            // for this screen.
            NotificationHelper.showEditTextDialog(this@WorkNoteBooksActivity,
                    title = CharSequenceHelper.setSize(getString(R.string.new_notebook), DensityHelper.sp2px(this@WorkNoteBooksActivity, 16f).toInt()), message = null,
                    positiveText = getString(R.string.confirm),
                    negativeText = getString(R.string.cancel),
                    inputType = InputType.TYPE_CLASS_TEXT,
                    positiveClickListener = object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                        override fun onClick(dialog: DialogInterface, text: String) {
                            // Blank input such as "   " shows a hint and leaves the dialog open so
                            // the user can retry.
                            if (text.isBlank()) {
                                Toast.makeText(BaseApplication.context, getString(R.string.please_enter_name), Toast.LENGTH_SHORT).show()
                            } else {
                                // Only the name is filled in; success calls onAddNoteBooksSuccess,
                                // which reloads the list.
                                getPresenter()?.addNoteBooks(AddNoteBooksModel(null, null, null, text, null, null, null))
                                dialog.dismiss()
                            }
                        }
                    }, negativeClickListener = null)
            // The popup closes as soon as the dialog opens, not when the dialog is confirmed.
            getArrowPopupWindow()?.dismiss()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reloads after any child screen that was started for a result returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            getPresenter()?.getNoteBooksList()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_action_add, menu)
        val menuItem = menu.findItem(R.id.menu_item_add)
        val actionMenuView = menuItem.actionView as ActionMenuView
        actionMenuView.setImageResource(R.drawable.ic_add_21dp)
        actionMenuView.setOnClickListener {
            // Shows the popup anchored to the add button.
            getArrowPopupWindow()?.show(it, -60, 0)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val menuItem = menu.findItem(R.id.menu_item_add)
        // Makes the add item visible each time the menu is prepared.
        menuItem.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onAddNoteBooksSuccess() {
        // The list is fetched again instead of inserting locally, so the new notebook shows up
        // with its server data.
        getPresenter()?.getNoteBooksList()
        Toast.makeText(BaseApplication.context, getString(R.string.notebook_added_successfully), Toast.LENGTH_SHORT).show()
    }


    override fun onGetNoteBooksList(noteBooks: NoteBooks) {
        // The adapter and noteBookList both take the same data list from the response.
        getAdapter()?.setData(noteBooks.data)
        noteBookList = noteBooks.data
    }

    override fun onDeleteNoteBookSuccess() {
        // Removes the row locally using the saved position instead of reloading the whole list.
        getAdapter()?.removeData(position)
    }
}
