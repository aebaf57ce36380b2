/*
 * Shows task labels as colour swatches and allows a single selection, marked with a tick. A click
 * stores the clicked position and clears isSelected on the previously selected label, redrawing
 * that row. It then sets isSelected on the clicked label and shows its tick directly, without a
 * rebind. getSelectedItem reads the label at the stored position. The diff callbacks treat labels
 * with the same colour as one item and compare only isSelected for content changes.
 */
package com.renvaria.adpter

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.ProjectTaskLabel
import kotlinx.android.synthetic.main.item_recycler_add_tag.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class AddTagAdapter : BaseRecyclerViewAdapter<ProjectTaskLabel, AddTagAdapter.ViewHolder>() {

    /**
     * -1 means no selection yet for both positions.
     */
    private var prePosition = -1
    private var selectedPosition = -1


    /**
     * Returns null until the first click.
     */
    fun getSelectedItem(): ProjectTaskLabel? =
        if (selectedPosition != -1) {
            data[selectedPosition]
        } else {
            null
        }

    override fun areItemsTheSame(oldItem: ProjectTaskLabel?, newItem: ProjectTaskLabel?): Boolean =
        oldItem?.color == newItem?.color

    override fun areContentsTheSame(
        oldItem: ProjectTaskLabel?,
        newItem: ProjectTaskLabel?
    ): Boolean = oldItem?.isSelected == newItem?.isSelected

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent.inflate(R.layout.item_recycler_add_tag))


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val projectTaskLabel = data[position]
        holder.itemView.apply {
            ivTick.visibility =if(projectTaskLabel.isSelected) View.VISIBLE else View.GONE
            // color must be a string Color.parseColor accepts, such as "#RRGGBB", or binding
            // throws.
            ivBackground.setImageDrawable(
                ColorDrawable(Color.parseColor(projectTaskLabel.color))
            )
        }
    }

    inner class ViewHolder(itemView: View) :
        BaseRecyclerViewAdapter<ProjectTaskLabel, ViewHolder>.BaseViewHolder(itemView) {

        init {
            itemView.setOnClickListener {
                val adapterPosition = adapterPosition
                // NO_POSITION means the holder is not bound to an item, so the click is ignored.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    prePosition = selectedPosition
                    selectedPosition = adapterPosition
                    // Example: selecting 2 then 5 clears item 2 and redraws it without a tick.
                    // Clicking 5 again clears and then resets it, so it stays selected.
                    if (prePosition != -1) {
                        data[prePosition].isSelected = false
                        notifyItemChanged(prePosition)
                    }
                    data[selectedPosition].isSelected = true
                    itemView.ivTick.visibility = View.VISIBLE
                }
            }
        }
    }
}
