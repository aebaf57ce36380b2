package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.NoteBooks.Data
import kotlinx.android.synthetic.main.item_note_books.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class NoteBooksAdapter : BaseRecyclerViewAdapter<Data, NoteBooksAdapter.ViewHolder>() {
    /**
     * Content equality is judged by name and note count.
     */
    override fun areContentsTheSame(oldItem: Data?, newItem: Data?) = oldItem?.name == newItem?.name && oldItem?.numbers == newItem?.numbers

    /**
     * Identity is judged by id. A notebook whose count changes is treated as the same item
     * with changed content.
     */
    override fun areItemsTheSame(oldItem: Data?, newItem: Data?) = oldItem?.id == newItem?.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_note_books))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notebooks = data[position]
        holder.itemView.run {
            tvNoteName.text = notebooks.name
            // Shows the count followed by a fixed suffix for notes, e.g. "3条笔记".
            tvContent.text = notebooks.numbers.toString() + "条笔记"
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Data, ViewHolder>.BaseViewHolder(itemView) {

    }
}
