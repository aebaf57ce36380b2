/*
 * Shows approval templates as rows of a name and a type icon, built on the shared base recycler
 * adapter. One row layout is used for every holder. The bind step reads the item at the given
 * position from the base class's data, sets the name and picks the icon from the numeric type.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.ApprovalTemplate
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class ApprovalTemplatesAdapter : BaseRecyclerViewAdapter<ApprovalTemplate, ApprovalTemplatesAdapter.ViewHolder>() {
    override fun areItemsTheSame(oldItem: ApprovalTemplate?, newItem: ApprovalTemplate?): Boolean {
        // Two items count as the same entry when their ids match; two null items also match, since
        // null == null on the safe-call results.
        return oldItem?.id == newItem?.id
    }

    /**
     * Contents are judged by id, name and type.
     */
    override fun areContentsTheSame(oldItem: ApprovalTemplate?, newItem: ApprovalTemplate?): Boolean {
        return oldItem?.id == newItem?.id && oldItem?.name == newItem?.name && oldItem?.type == newItem?.type
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_approval_templates))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = this.data[position]
        val itemView = holder.itemView
        itemView.findViewById<TextView>(R.id.tvApprovalType).text = item.name
        // Types 1 to 9 each map to their own icon; any other value, e.g. 0 or 12, falls through to
        // the free-process icon.
        itemView.findViewById<ImageView>(R.id.iv_icon).setImageDrawable(ContextCompat.getDrawable(itemView.context, when(item.type) {
            1 -> R.drawable.ic_application_leave_29dp
            2 -> R.drawable.ic_application_overtime_29dp
            3 -> R.drawable.ic_application_travel_29dp
            4 -> R.drawable.ic_application_supplementary_29dp
            5 -> R.drawable.ic_application_purchase_29dp
            6 -> R.drawable.ic_application_payment_29dp
            7 -> R.drawable.ic_application_outbound_29dp
            8 -> R.drawable.ic_application_reimbursement_29dp
            9 -> R.drawable.ic_application_seal_29dp
            else -> {R.drawable.ic_application_free_process_29dp}
        }))
    }

    /**
     * Adds nothing of its own; it only ties the holder to the base adapter's inner holder class.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<ApprovalTemplate, ApprovalTemplatesAdapter.ViewHolder>.BaseViewHolder(itemView)
}
