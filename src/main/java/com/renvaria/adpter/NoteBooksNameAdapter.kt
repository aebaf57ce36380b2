/*
 * Shows notebook names in a list and binds only the name text to each row.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.NoteBooks
import kotlinx.android.synthetic.main.item_notebooks_name.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class NoteBooksNameAdapter :  BaseRecyclerViewAdapter<NoteBooks.Data, NoteBooksNameAdapter.ViewHolder>() {

    /**
     * Only the name is compared, which is the only field onBindViewHolder shows; the old item may
     * be null, but the new one may not.
     */
    override fun areContentsTheSame(oldItem: NoteBooks.Data?, newItem: NoteBooks.Data) = oldItem?.name == newItem.name

    /**
     * Items are matched by createDate, not by an id, so two notebooks with the same createDate
     * count as the same item.
     */
    override fun areItemsTheSame(oldItem: NoteBooks.Data, newItem: NoteBooks.Data) = oldItem.createDate == newItem.createDate

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int)= ViewHolder(parent.inflate(R.layout.item_notebooks_name))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val notebooks = data[position]
        holder.itemView.run {
            tvNoteBooksName.text = notebooks.name
        }
    }

    inner class ViewHolder(itemView: View):BaseRecyclerViewAdapter<NoteBooks.Data, ViewHolder>.BaseViewHolder(itemView){

    }
}
