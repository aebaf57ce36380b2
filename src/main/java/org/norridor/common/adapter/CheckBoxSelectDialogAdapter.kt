/*
 * A single-choice list built in code. Each row is a horizontal LinearLayout holding a check box, a
 * text that takes the spare width, and a second text at the end. The check state lives in
 * ItemData.isCheck, not in the views. A row tap rewrites every item's flag so only that row is
 * true, then redraws all rows, and getData lets the caller read the choice back.
 */
package org.norridor.common.adapter

import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import org.norridor.common.helper.DensityHelper

/**
 * Rows of a check box, a text and a second text; a tap checks that row and unchecks the others.
 */
class CheckBoxSelectDialogAdapter : RecyclerView.Adapter<CheckBoxSelectDialogAdapter.ViewHolder>() {

    /**
     * isCheck is a var because row taps change it in place on the list given to setData.
     */
    data class ItemData(var isCheck: Boolean, val first: String, val second: String)

    private var data: List<ItemData> = emptyList()

    fun setData(data: List<ItemData>) {
        this.data = data
        notifyDataSetChanged()
    }

    fun getData(): List<ItemData> = data

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        // 16 dp of padding on the sides and half that above and below.
        val padding = DensityHelper.dip2px(context, 16f).toInt()
        val row = LinearLayout(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(padding, padding / 2, padding, padding / 2)
        }
        // Not clickable, so a tap on the box reaches the row's listener and the box only shows the
        // stored state.
        val checkBox = CheckBox(context).apply { isClickable = false }
        val first = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f) }
        val second = TextView(context).apply { setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f) }
        row.addView(checkBox)
        row.addView(first, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(second)
        return ViewHolder(row, checkBox, first, second)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = data[position]
        holder.checkBox.isChecked = item.isCheck
        holder.first.text = item.first
        holder.second.text = item.second
    }

    override fun getItemCount(): Int = data.size

    inner class ViewHolder(itemView: LinearLayout, val checkBox: CheckBox, val first: TextView, val second: TextView) :
        RecyclerView.ViewHolder(itemView) {
        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                data.forEachIndexed { index, item -> item.isCheck = index == position }
                notifyDataSetChanged()
            }
        }
    }
}
