/*
 * Shows a list of enclosures as single-line rows, one per EnclosureInfo. Each row is a TextView
 * built in code rather than inflated, with a photo icon on its left and a download icon on its
 * right. Binding only sets the row's text to the item's name. Items match by id and count as
 * unchanged while their updateDate is equal.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.EnclosureInfo

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper

class EnclosureAdapter : BaseRecyclerViewAdapter<EnclosureInfo, EnclosureAdapter.ViewHolder>() {

    /**
     * Null ids on both sides compare equal here, and so do two null items.
     */
    override fun areItemsTheSame(oldItem: EnclosureInfo?, newItem: EnclosureInfo?): Boolean =
            oldItem?.id == newItem?.id

    override fun areContentsTheSame(oldItem: EnclosureInfo?, newItem: EnclosureInfo?): Boolean =
            oldItem?.updateDate == newItem?.updateDate

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * Every holder wraps a bare TextView, which onBindViewHolder relies on when it casts itemView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val context = parent.context
        val tvEnclosure = TextView(context)
        tvEnclosure.setTextColor(ContextCompat.getColor(context, R.color.Color_LibBase_Accent))
        val paddingH = DensityHelper.dip2px(context, 14f).toInt()
        val paddingV = DensityHelper.dip2px(context, 5f).toInt()
        tvEnclosure.setPadding(paddingH, paddingV, paddingH, paddingV)
        tvEnclosure.textSize = 14f
        val iconEnclosure = ContextCompat.getDrawable(context, R.drawable.ic_photo)
        val size = DensityHelper.dip2px(context, 22f).toInt()
        /**
         * setCompoundDrawables draws with the drawables' own bounds, so each icon needs bounds set
         * first or it will not appear at the right size. The left icon is forced to a square of
         * dip2px(22f), and the right icon keeps its intrinsic size.
         */
        iconEnclosure?.setBounds(0, 0, size, size)
        val iconBar = ContextCompat.getDrawable(context, R.drawable.ic_download)
        iconBar?.setBounds(0, 0, iconBar.intrinsicWidth, iconBar.intrinsicHeight)
        tvEnclosure.setCompoundDrawables(iconEnclosure, null, iconBar, null)
        tvEnclosure.compoundDrawablePadding = DensityHelper.dip2px(context, 7f).toInt()
        tvEnclosure.gravity = Gravity.CENTER_VERTICAL
        /**
         * The view is created without a parent, so it needs RecyclerView layout params here.
         * MATCH_PARENT width makes the row span the list.
         */
        tvEnclosure.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        return ViewHolder(tvEnclosure)
    }

    /**
     * A null entry or null name leaves the row with empty text.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        (holder.itemView as TextView).text = data[position]?.name
    }

}
