/*
 * Shows desktop function entries as RecyclerView rows, each with a text label and an icon loaded
 * from a drawable resource. The base adapter's data list supplies the rows, and the two comparison
 * overrides decide how a changed list is matched against the old one.
 */
package com.renvaria.desktop.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.renvaria.desktop.R
import com.renvaria.desktop.model.DesktopFunctionItem
import kotlinx.android.synthetic.main.module_desktop_item_recycle_function.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class DesktopFunctionAdapter : BaseRecyclerViewAdapter<DesktopFunctionItem, DesktopFunctionAdapter.ViewHolder>() {
    override fun areItemsTheSame(oldItem: DesktopFunctionItem?, newItem: DesktopFunctionItem?): Boolean {
        // Rows are matched by name, so two entries with the same name count as the same row; two
        // null items also match.
        return oldItem?.itemName == newItem?.itemName
    }

    override fun areContentsTheSame(oldItem: DesktopFunctionItem?, newItem: DesktopFunctionItem?): Boolean {
        // Only the icon resource is compared, so a change to the tag alone is not treated as
        // changed content.
        return oldItem?.itemPicRes == newItem?.itemPicRes
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.module_desktop_item_recycle_function))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        data?.get(position)?.let { item ->
            holder.itemView.tvItem.apply {
                text = item.itemName
                ContextCompat.getDrawable(context, item.itemPicRes)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }.let {
                    holder.itemView.iv_icon.setImageDrawable(it)
                }
            }
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<DesktopFunctionItem, DesktopFunctionAdapter.ViewHolder>.BaseViewHolder(itemView)
}
