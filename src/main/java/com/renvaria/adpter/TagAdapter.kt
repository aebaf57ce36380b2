/*
 * Lists task labels, each with a name, a colour swatch and a checkbox, and keeps every label's
 * isSelected in step with its checkbox. Binding writes isSelected into the checkbox. The checkbox
 * listener, attached once per holder, writes the user's choice back into the data item and then
 * tells the optional outside listener. getSelectedItems reads the resulting selection.
 */
package com.renvaria.adpter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton

import com.renvaria.R
import com.renvaria.core.entity.ProjectTaskLabel

import kotlinx.android.synthetic.main.item_recycler_tag.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class TagAdapter : BaseRecyclerViewAdapter<ProjectTaskLabel, TagAdapter.ViewHolder>() {

    /**
     * Set through setOnCheckBoxClickListener; while null, selection changes are still stored but
     * nobody is told.
     */
    private var onCheckBoxClickListener: OnCheckBoxClickListener? = null

    fun setOnCheckBoxClickListener(onCheckBoxClickListener: OnCheckBoxClickListener) {
        this.onCheckBoxClickListener = onCheckBoxClickListener
    }

    override fun areItemsTheSame(oldItem: ProjectTaskLabel?, newItem: ProjectTaskLabel?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: ProjectTaskLabel?, newItem: ProjectTaskLabel?): Boolean {
        return oldItem?.isSelected == newItem?.isSelected

    }

    /**
     * Returns a new list holding the same label objects, so toggling later changes their
     * isSelected flags but not which labels the list contains.
     */
    fun getSelectedItems(): ArrayList<ProjectTaskLabel> {
        return ArrayList(data.filter { it.isSelected })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recycler_tag))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        val itemView = holder.itemView
        itemView.tvTagName.text = item.name
        itemView.ivColor.setImageDrawable(ColorDrawable(Color.parseColor(item.color)))
        // Setting isChecked can fire the change listener attached in init; that listener then
        // finds isSelected already equal to the new value, so no callback is sent.
        itemView.checkbox.isChecked = item.isSelected
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                val position = adapterPosition
                // Events from a holder not bound to an item (NO_POSITION) are ignored.
                if (position != RecyclerView.NO_POSITION) {
                    // Computed before the write below, because the write makes the two values
                    // equal.
                    val changed = data[position].isSelected != isChecked
                    data[position].isSelected = isChecked
                    // Only changes that flip the stored state reach the listener.
                    if (changed) {
                        onCheckBoxClickListener?.onClicked(compoundButton, position)
                    }
                }
            }

        }
    }


    interface OnCheckBoxClickListener {
        fun onClicked(compoundButton: CompoundButton, position: Int)
    }

}
