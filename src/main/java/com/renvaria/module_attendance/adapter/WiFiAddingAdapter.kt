/*
 * Lists WiFi networks that can be added, showing name, MAC, a selection checkbox and a connected
 * marker. A tap anywhere on the row flips the checkbox. The checkbox listener then writes the new
 * state into the item's isSelected, so both kinds of tap go through one write path. Rows are
 * matched by name and their content is compared by MAC.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup

import com.renvaria.core.model.WifiDataModel
import com.renvaria.module_attendance.R

import kotlinx.android.synthetic.main.item_recycle_wifi_adding.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

/**
 * @描述 : WiFi添加适配器
 */
class WiFiAddingAdapter : BaseRecyclerViewAdapter<WifiDataModel, WiFiAddingAdapter.ViewHolder>() {

    /**
     * Identity is the network name, so two entries that share a name count as the same row.
     */
    override fun areItemsTheSame(oldItem: WifiDataModel, newItem: WifiDataModel): Boolean {
        return oldItem.name == newItem.name
    }

    override fun areContentsTheSame(oldItem: WifiDataModel, newItem: WifiDataModel): Boolean {
        return oldItem.MAC == newItem.MAC
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent inflate R.layout.item_recycle_wifi_adding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wifiDataModel = data[position]
        holder.itemView.apply {
            tvName.text = wifiDataModel.name
            tvMAC.text = wifiDataModel.MAC
            // A bind that changes the checkbox state also triggers the listener below, which
            // stores the same value back.
            checkbox.isChecked = wifiDataModel.isSelected
            tvConnection.visibility = if (wifiDataModel.isConnected) View.VISIBLE else View.GONE
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        init {
            // Flipping the checkbox here fires its change listener, which updates the model.
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position != -1) {
                    itemView.checkbox.apply { isChecked = !isChecked }
                }
            }

            itemView.checkbox.setOnCheckedChangeListener { _, isChecked ->
                val position = adapterPosition
                if (position != -1) {
                    // Keeping the selection in the model lets a rebind restore it. A holder
                    // without a position (-1) skips the write.
                    data[position].isSelected = isChecked
                }
            }
        }
    }

}
