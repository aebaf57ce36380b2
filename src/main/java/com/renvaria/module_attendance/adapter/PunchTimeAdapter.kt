/*
 * Lists workday punch schedules. Each row shows the label PunchHelper.getAddress gives for its
 * workday, followed by that day's time ranges joined into one line. Rows are matched and compared
 * only by workday, so a change to a day's times alone counts as unchanged content. Taps on the
 * delete icon go to onDelClickListener with the row's position.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.core.model.PunchAddTimeModel
import com.renvaria.module_attendance.R
import com.renvaria.module_attendance.helper.PunchHelper
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class PunchTimeAdapter : BaseRecyclerViewAdapter<PunchAddTimeModel, PunchTimeAdapter.ViewHolder>() {
    /**
     * Set by the caller; while it is null, taps on the delete icon do nothing.
     */
    var onDelClickListener: OnDelClickListener? = null

    override fun areItemsTheSame(oldItem: PunchAddTimeModel?, newItem: PunchAddTimeModel?): Boolean {
      return oldItem?.workday == newItem?.workday
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_punch_time))
    }

    override fun areContentsTheSame(oldItem: PunchAddTimeModel?, newItem: PunchAddTimeModel?): Boolean {
       return oldItem?.workday == newItem?.workday
    }

    override fun onBindViewHolder(parent: ViewHolder, position: Int) {
        val data = data[position]
        val view = parent.itemView
        view.findViewById<TextView>(R.id.tvWeekDay).text = PunchHelper.getAddress(data.workday)
        // Each range is appended as begin-end followed by '、', and the trailing separator is then
        // removed. For example, 09:00–12:00 and 13:00–18:00 give "09:00-12:00、13:00-18:00". Null
        // or empty times leave an empty string, and the deletion is skipped.
        val build = StringBuilder()
        data.times?.forEach {builder ->
            build.append("${builder?.begin}-${builder?.end}、")
        }
        if (build.isNotEmpty()) build.delete(build.length -1, build.length)
        view.findViewById<TextView>(R.id.tvTime).text = build.toString()
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.iv_del).setOnClickListener {
                // The position is read when the icon is tapped, not captured at bind time.
                onDelClickListener?.onDelete(it, adapterPosition)
            }
        }

    }

    interface OnDelClickListener {
        fun onDelete(view: View, position: Int)
    }
}
