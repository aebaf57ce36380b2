/*
 * Shows contact feature entries as fixed-size tiles, each holding an icon and a name. Tiles are
 * one third of the screen width, so three fit across. Diffing treats the name as the identity and
 * the icon resource as the content.
 */
package com.renvaria.adpter

import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.model.ContactsItem
import kotlinx.android.synthetic.main.item_recyclerview_contacts_fuction.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ScreenHelper
import org.norridor.common.kxt.inflate

class ContactsHorizontalAdapter : BaseRecyclerViewAdapter<ContactsItem, ContactsHorizontalAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: ContactsItem?, newItem: ContactsItem?): Boolean {
        return oldItem?.itemName == newItem?.itemName
    }

    override fun areContentsTheSame(oldItem: ContactsItem?, newItem: ContactsItem?): Boolean {
        // A renamed entry counts as a new item, while a changed icon resource only rebinds the
        // row.
        return oldItem?.itemPicRes == newItem?.itemPicRes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts_fuction))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val contactsItem = data[position]
        holder.itemView.run {
            tvItem.run {
                text = contactsItem.itemName
                val drawable = ContextCompat.getDrawable(context, contactsItem.itemPicRes)
                // Bounds match the drawable's intrinsic size; the drawable is shown in iv_icon,
                // not attached to tvItem.
                drawable?.run { setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight) }
                holder.itemView.iv_icon.setImageDrawable(drawable)
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            // Width is the screen width divided by three in integer division, so 1080 px gives 360
            // px per tile and 1081 px also gives 360. Height is 106 passed through
            // DensityHelper.dip2px and truncated to Int.
            itemView.layoutParams = ConstraintLayout.LayoutParams(ScreenHelper.getScreenWidth(itemView.context) / 3, DensityHelper.dip2px(itemView.context, 106F).toInt())
        }
    }
}
