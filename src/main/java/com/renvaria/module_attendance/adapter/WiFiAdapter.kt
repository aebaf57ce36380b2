/*
 * Lists WiFi entries that have already been added, each with a delete button and, when checkEnable
 * is true, a checkbox. A delete tap is passed to the listener set through
 * setOnDeletionClickListener, together with the holder's current adapter position. Checkbox
 * changes are written straight into the isChecked field of the matching data item. checkEnable is
 * fixed at construction and decides both whether the holder shows the checkbox and whether binding
 * restores its state.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup

import com.renvaria.core.model.WifiDataModel
import com.renvaria.module_attendance.R

import kotlinx.android.synthetic.main.item_recycle_wifi.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

/**
 * @描述 : 已经添加的wifi
 */
class WiFiAdapter(private val checkEnable: Boolean = false) :
        BaseRecyclerViewAdapter<WifiDataModel, WiFiAdapter.ViewHolder>() {

    /**
     * Stays null until it is set, and delete taps before then are ignored.
     */
    private var onDeletionClickListener: OnDeletionClickListener? = null

    fun setOnDeletionClickListener(listener: OnDeletionClickListener) {
        onDeletionClickListener = listener
    }

    /**
     * Rows match by id, and content counts as unchanged while the name is the same, so a change to
     * MAC alone is not seen as new content.
     */
    override fun areItemsTheSame(oldItem: WifiDataModel?, newItem: WifiDataModel?) =
        oldItem?.id == newItem?.id

    override fun areContentsTheSame(oldItem: WifiDataModel?, newItem: WifiDataModel?) =
        oldItem?.name == newItem?.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(parent inflate R.layout.item_recycle_wifi)

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val wifiDataModel = data[position]
        holder.itemView.apply {
            tvName.text = "名称\t\t${wifiDataModel.name}"
            tvMAC.text = "MAC\t\t${wifiDataModel.MAC}"
            // Skipped when checkEnable is false, because the holder hides the checkbox in that
            // case.
            if (checkEnable) {
                checkbox.isChecked = wifiDataModel.isChecked
            }
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        init {
            itemView.ibDelete.setOnClickListener {
                // The position is read at tap time rather than captured at bind time, so it stays
                // correct after rows move. A value of -1 means the holder currently has no
                // position, and the tap is dropped.
                val position = adapterPosition
                if (position != -1) {
                    onDeletionClickListener?.onClicked(it, position)
                }
            }

            itemView.checkbox.apply {
                visibility = if (checkEnable) View.VISIBLE else View.GONE
                setOnCheckedChangeListener { _, isChecked ->
                    val position = adapterPosition
                    if (position != -1) {
                        // A bind that changes the checkbox state also fires this listener, which
                        // stores the same value back.
                        data[position].isChecked = isChecked
                    }
                }
            }
        }
    }

    /**
     * Receives the tapped delete view and the row's adapter position.
     */
    interface OnDeletionClickListener {
        fun onClicked(view: View, position: Int)
    }

}
