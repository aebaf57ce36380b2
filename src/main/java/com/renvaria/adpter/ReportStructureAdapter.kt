/*
 * Lists company structure entries by name and passes taps on each row's confirm button to an
 * outside listener. Each holder wires its button once when it is created. At tap time it reads the
 * holder's current adapter position, not the position it was bound at, so the reported index
 * follows moved rows.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup

import com.renvaria.R
import com.renvaria.core.entity.CompanyStructure

import kotlinx.android.synthetic.main.item_report_structure.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class ReportStructureAdapter : BaseRecyclerViewAdapter<CompanyStructure.Data, ReportStructureAdapter.ViewHolder>() {

    /**
     * Optional; taps are dropped while it is null.
     */
    var onSureClickListener: OnSureClickListener? = null

    /**
     * Rows are matched by name here, while their contents are compared by id below.
     */
    override fun areItemsTheSame(oldItem: CompanyStructure.Data, newItem: CompanyStructure.Data): Boolean {
        return oldItem.name == newItem.name
    }


    override fun areContentsTheSame(oldItem: CompanyStructure.Data?, newItem: CompanyStructure.Data): Boolean {
        return oldItem?.id == newItem.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_report_structure))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]
        val itemView = holder.itemView
        itemView.tvStructureName.text = data.name
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.tvSure.setOnClickListener {
                // The position can be RecyclerView.NO_POSITION when the holder is not bound to an
                // item, and it is passed on unchecked.
                onSureClickListener?.onSureClick(it, adapterPosition)
            }
        }
    }

    interface OnSureClickListener {
        fun onSureClick(view: View, position: Int)
    }

}
