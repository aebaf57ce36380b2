/*
 * Lists personal attendance records, showing each record's time and a status label whose text and
 * color come from its signResult code. Records match by id and count as unchanged while updateDate
 * is equal, so an edit that keeps the same updateDate reads as the same content.
 */
package com.renvaria.module_attendance.adapter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.entity.PersonalAttendanceRecord
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class PersonalAttendanceRecordAdapter :
    BaseRecyclerViewAdapter<PersonalAttendanceRecord.Data, PersonalAttendanceRecordAdapter.ViewHolder>() {
    override fun areItemsTheSame(
        oldItem: PersonalAttendanceRecord.Data?,
        newItem: PersonalAttendanceRecord.Data?
    ): Boolean = oldItem?.id == newItem?.id

    override fun areContentsTheSame(
        oldItem: PersonalAttendanceRecord.Data?,
        newItem: PersonalAttendanceRecord.Data?
    ): Boolean = oldItem?.updateDate == newItem?.updateDate

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_personal_attendance_record))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        val cxt = itemView.context
        val item = data[position]
        itemView.findViewById<TextView>(R.id.tvTime).text = item.time

        var status = ""
        // These defaults apply when signResult is null or outside 1 to 4: the status text stays
        // empty and the dark text color is used.
        var statusColor = R.color.Color_LibBase_Text_Dark
        // signResult is converted with toInt() before matching. For example, 3 gives the
        // leave-early text in the FF6379 color, 4 gives late in the same color, and 1 or 2 both
        // read as on time in dark text.
        when (item.signResult?.toInt()) {
            1, 2 -> {
                status = cxt.getString(R.string.on_time)
                statusColor = R.color.Color_LibBase_Text_Dark
            }
            3 -> {
                status = cxt.getString(R.string.leave_early)
                statusColor = R.color.Color_LibBase_FF6379
            }

            4 -> {
                status = cxt.getString(R.string.late)
                statusColor = R.color.Color_LibBase_FF6379
            }
        }
        // Text and color are both set on every bind, even when empty, so a recycled view never
        // keeps the previous row's label.
        itemView.findViewById<TextView>(R.id.tvStatus).text = status
        itemView.findViewById<TextView>(R.id.tvStatus)
            .setTextColor(ContextCompat.getColor(cxt, statusColor))
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)
}
