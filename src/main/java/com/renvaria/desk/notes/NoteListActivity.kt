/*
 * Shows one book's notes in a two-column grid with pull-to-refresh, load-more paging and
 * long-press deletion behind a confirm dialog. The activity creates one presenter and one adapter
 * on first use, and the adapter is attached to the recycler view at that moment, so every access
 * goes through getAdapter. Gestures call the presenter with the book id read from the launching
 * intent. The presenter answers through the View callbacks, which replace rows, append rows or
 * drop one row, and then end the refresh layout's matching animation.
 */
package com.renvaria.desk.notes

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.renvaria.R
import com.renvaria.adpter.NoteListAdapter
import com.renvaria.core.entity.Note

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.NotificationHelper

class NoteListActivity: BaseToolbarActivity(), NoteListContart.View {

    companion object {
        private val BOOKS_ID_KEY = "booksId"
        private val BOOKS_NAME_KEY = "booksName"
        /**
         * The two extras set here are read back in onCreate for the title and in init for the book
         * id.
         */
        fun initIntent(context: Context, booksId: Long, name: String): Intent {
            return Intent(context, NoteListActivity::class.java).putExtra(BOOKS_ID_KEY, booksId).putExtra(BOOKS_NAME_KEY, name)
        }
    }

    private var adapter: NoteListAdapter? = null
    private var booksId: Long? = null

    private var presenter: NoteLisePresenter? = null

    /**
     * The presenter is built once with this activity as its view, and the same instance is
     * returned on every later call.
     */
    private fun getPresenter(): NoteLisePresenter? {
        if (presenter == null) presenter = NoteLisePresenter(this)
        return presenter
    }

    /**
     * Binding happens on the first call, so the adapter is on the recycler view before any
     * listener or data is set; this relies on setContentView having already run.
     */
    private fun getAdapter(): NoteListAdapter? {
        if(adapter == null) {
            adapter = NoteListAdapter()
            val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
            recyclerView.adapter = adapter
        }
        return adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_note_list)
        val booksName = intent.getStringExtra(BOOKS_NAME_KEY)
        initCenterTitle(booksName)
        setBorderEnable(false)
        init()
    }

    private fun init() {
        // A missing extra yields -1, so booksId is non-null from here on, which the later !! uses
        // rely on.
        booksId = intent.getLongExtra(BOOKS_ID_KEY, -1)
        getPresenter()?.getNoteList(booksId!!)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(this, 2)

        getAdapter()?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(view: View, position: Int) {
                // The position indexes the adapter's current data list, so the tapped row's note
                // id is read at click time.
                val noteId = getAdapter()?.getData()!![position].noteId
                NoteDetailActivity.start(this@NoteListActivity, noteId!!)
            }
        })

        getAdapter()?.setOnItemLongClickListener(object : BaseRecyclerViewAdapter.OnItemLongClickListener {
            override fun onLongClicked(view: View, position: Int) {
                val note = getAdapter()?.getData()!![position]
                // The message joins the formatted note name with the notes string; only the
                // confirm button has an action, and cancel just closes the dialog.
                NotificationHelper.showSimpleDialog(this@NoteListActivity, getString(R.string.delete_note_or_not_string, getAdapter()?.getData()!![position]?.noteName) + getString(R.string.notes), getString(R.string.confirm), DialogInterface.OnClickListener { di, which  ->
                    // The note is taken at the long-press, and onDeleteNoteSuccess finds its row
                    // again by its id.
                    getPresenter()?.deleteNote(note.noteId!!)
                }, getString(R.string.cancel), null)
            }
        })

        // Refresh and load-more both reuse the booksId stored in init.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                getPresenter()?.refresh(booksId!!)
            }
        })

        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                getPresenter()?.loadMore(booksId!!)
            }
        })
    }

    private fun addData(note: Note) {
        val data = note.data
        // The no-more-data flag compares the total with the row count after this page is
        // appended.
        getAdapter()?.addData(data?.rows)
        // With zero delay and a success flag, load-more ends at once; for example, a total of 25
        // with 25 rows shown turns paging off, while 20 rows keeps it on.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(0, true, data?.total == getAdapter()?.getData()?.size)
    }

    private fun setData(note: Note) {
        val data = note.data
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(data?.total == getAdapter()?.getData()?.size)
        getAdapter()?.setData(data?.rows)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerView)
        // After the rows are replaced, the list scrolls back to the first item.
        recyclerView.smoothScrollToPosition(0)
    }

    override fun onGetNoteList(note: Note) {
        val data = note.data
        // The rows are set here before setData is called, so setData's no-more-data check compares
        // the total with this page's row count.
        getAdapter()?.setData(data?.rows)
        setData(note)
    }

    override fun onLoadMoreNoteList(note: Note) {
        addData(note)
    }

    override fun onDeleteNoteSuccess(noteId: Long) {
        // Removes the deleted note's row wherever it now sits; a row already gone is left alone.
        val index = getAdapter()?.getData()?.indexOfFirst { it.noteId == noteId } ?: -1
        if (index >= 0) getAdapter()?.removeData(index)
        // RESULT_OK is set even when the row was already gone, so the caller learns that a delete
        // succeeded.
        setResult(RESULT_OK)
    }
}
