/*
 * Lists attachments by name, and each row's delete icon removes that entry through the base
 * adapter's removeData. Item identity and content equality both compare only id.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.EnclosureInfo
import kotlinx.android.synthetic.main.item_recycler_approval_enclosure.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class ApprovalEnclosureAdapter : BaseRecyclerViewAdapter<EnclosureInfo, ApprovalEnclosureAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: EnclosureInfo?, newItem: EnclosureInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: EnclosureInfo?, newItem: EnclosureInfo?): Boolean {
        // Because only id is compared, an entry whose name changes but keeps its id counts as
        // unchanged.
        return oldItem?.id == newItem?.id
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recycler_approval_enclosure))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]

        with(holder.itemView) {
            tvAnnexName.text = data.name
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        init {
            itemView.ivDelete.setOnClickListener {
                val adapterPosition = adapterPosition
                // NO_POSITION means the holder no longer maps to a data row, for example right
                // after a removal, so the delete is skipped.
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    removeData(adapterPosition)
                }
            }
        }

    }

}
