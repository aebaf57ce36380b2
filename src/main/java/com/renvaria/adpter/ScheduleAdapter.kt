/*
 * Shows schedule entries as rows with a title, a start time or time range, and a swatch in the
 * entry's type colour. The diff callbacks match items by id and redraw a row only when its start
 * time or one of its shown fields differs.
 */
package com.renvaria.adpter

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup

import com.renvaria.R
import com.renvaria.core.entity.Schedule

import kotlinx.android.synthetic.main.item_recyclerview_schedule.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class ScheduleAdapter : BaseRecyclerViewAdapter<Schedule.ScheduleFormat, ScheduleAdapter.ViewHolder>() {
    /**
     * Null-safe: two null items count as the same item.
     */
    override fun areItemsTheSame(oldItem: Schedule.ScheduleFormat?, newItem: Schedule.ScheduleFormat?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * The start time and the displayed fields decide whether the contents changed.
     */
    override fun areContentsTheSame(oldItem: Schedule.ScheduleFormat?, newItem: Schedule.ScheduleFormat?): Boolean {
        return oldItem?.startTime == newItem?.startTime &&
                oldItem?.title == newItem?.title &&
                oldItem?.startTimeFormat == newItem?.startTimeFormat &&
                oldItem?.endTimeFormat == newItem?.endTimeFormat &&
                oldItem?.typeColor == newItem?.typeColor
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_schedule))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemData = data[position]
        holder.itemView.tvTitle.text = itemData.title
        val startTimeFormat = itemData.startTimeFormat
        val endTimeFormat = itemData.endTimeFormat

        // A range is shown only when the end is present and differs from the start: "09:00" and
        // "10:00" give "09:00\t-\t10:00"; a null or equal end shows the start alone.
        holder.itemView.tvDate.text = if (startTimeFormat != endTimeFormat && endTimeFormat != null) {
            startTimeFormat + "\t" + "-" + "\t" + endTimeFormat
        } else {
            startTimeFormat
        }

        val typeColor = itemData.typeColor
        // A missing type colour becomes 0, which is a fully transparent swatch.
        holder.itemView.ivType.setImageDrawable(ColorDrawable(typeColor ?: 0))

    }

    /**
     * Adds nothing to the base holder; all binding happens in onBindViewHolder.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Schedule.ScheduleFormat, ViewHolder>.BaseViewHolder(itemView)
}
