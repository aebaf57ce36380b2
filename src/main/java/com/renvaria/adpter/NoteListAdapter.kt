/*
 * Binds note rows to the item_note_books layout in a RecyclerView, showing each note's name and
 * its creation date followed by a localized label. Rows are read from the base adapter's getData
 * list. The diff callbacks treat rows with equal noteId as the same item and rebind a row only
 * when its name or creation date changes.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.Note
import kotlinx.android.synthetic.main.item_note_books.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import java.text.SimpleDateFormat
import java.util.Locale

class NoteListAdapter : BaseRecyclerViewAdapter<Note.Row, NoteListAdapter.ViewHolder>() {

    /**
     * Built lazily on the first bind and then reused for every row, formatting dates as
     * zero-padded year-month-day.
     */
    private val simpleDateFormat: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent!!.inflate(R.layout.item_note_books))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val details = getData()[position]
        with(holder.itemView) {
            tvNoteName.text = details.noteName
            val na = context.getString(R.string.create)
            // The create label is appended directly after the formatted date, with no separator.
            tvContent.text = simpleDateFormat.format(details.createDate) + na
        }
    }

    override fun areItemsTheSame(oldItem: Note.Row?, newItem: Note.Row?): Boolean {
        // When both rows are null, both sides are null, so they count as the same item.
        return oldItem?.noteId == newItem?.noteId
    }

    override fun areContentsTheSame(oldItem: Note.Row?, newItem: Note.Row?): Boolean {
        return oldItem?.noteName == newItem?.noteName && oldItem?.createDate == newItem?.createDate
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Note.Row, ViewHolder>.BaseViewHolder(itemView)


}
