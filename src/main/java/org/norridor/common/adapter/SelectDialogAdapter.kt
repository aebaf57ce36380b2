/*
 * Shows a list of named items in rows inflated from item_area, selecting a row's text and showing
 * its check mark when the item reports isSelct. Callers supply items through setData and hear
 * about taps through OnItemClickListener. The adapter itself never changes which item is selected.
 */
package org.norridor.common.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.norridor.common.R

/**
 * A pick list that marks its selected row with a check mark.
 */
class SelectDialogAdapter : RecyclerView.Adapter<SelectDialogAdapter.ViewHolder>() {

    interface IPickerViewData {
        fun getItemName(): String
        fun isSelct(): Boolean
    }

    data class DefaultModel(val name: String, val select: Boolean) : IPickerViewData {
        override fun getItemName() = name
        override fun isSelct() = select
    }

    interface OnItemClickListener {
        fun onClicked(view: View, position: Int)
    }

    private var data: List<IPickerViewData> = emptyList()
    private var onItemClickListener: OnItemClickListener? = null

    fun setData(data: List<IPickerViewData>?) {
        // Null clears the list. The whole list is redrawn, since no per-item change is worked out.
        this.data = data ?: emptyList()
        notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_area, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.textView.text = item.getItemName()
        holder.textView.isSelected = item.isSelct()
        // INVISIBLE rather than GONE keeps the mark's space, so the row's layout does not shift
        // with selection.
        holder.checkMark.visibility = if (item.isSelct()) View.VISIBLE else View.INVISIBLE
    }

    override fun getItemCount(): Int = data.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: TextView = itemView.findViewById(R.id.textView)
        val checkMark: ImageView = itemView.findViewById(R.id.imageViewCheckMark)

        init {
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION while the row is being removed or is not yet laid
                // out, and such taps are dropped.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickListener?.onClicked(it, adapterPosition)
            }
        }
    }
}
