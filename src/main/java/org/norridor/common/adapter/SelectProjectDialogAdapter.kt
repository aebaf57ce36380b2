/*
 * Builds each row in code as a plain TextView and fills it with one string from the base adapter's
 * data, aligned by the shared gravity.
 */
package org.norridor.common.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import org.norridor.common.helper.DensityHelper

/**
 * One line of text per item, for the text pick lists.
 */
class SelectProjectDialogAdapter : BaseRecyclerViewAdapter<String, SelectProjectDialogAdapter.ViewHolder>() {

    var gravity: Int = Gravity.START or Gravity.CENTER_VERTICAL

    /**
     * Both checks compare the strings themselves, so an item is identified by its text and two
     * equal strings count as one item.
     */
    override fun areItemsTheSame(oldItem: String?, newItem: String?): Boolean = oldItem == newItem

    override fun areContentsTheSame(oldItem: String?, newItem: String?): Boolean = oldItem == newItem

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val padding = DensityHelper.dip2px(parent.context, 16f).toInt()
        return ViewHolder(TextView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // 16dp at the sides and three quarters of that above and below: at density 3 that is
            // 48px and 36px.
            setPadding(padding, padding * 3 / 4, padding, padding * 3 / 4)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        })
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).apply {
            // Gravity is read at bind time, so a new value reaches a row only when that row is
            // bound again.
            gravity = this@SelectProjectDialogAdapter.gravity
            text = data[position]
        }
    }

    inner class ViewHolder(itemView: TextView) : BaseViewHolder(itemView)
}
