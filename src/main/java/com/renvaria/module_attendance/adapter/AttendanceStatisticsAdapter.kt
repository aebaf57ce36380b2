/*
 * Lists attendance exception entries, one row per Data, showing the date with the time appended
 * and the reason below it. The hideInfo flag hides the reason line on every row bound after it is
 * set.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.response.AttendanceExceptionResponse.Data
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class AttendanceStatisticsAdapter : BaseRecyclerViewAdapter<Data, AttendanceStatisticsAdapter.ViewHolder>() {
  /**
   * Read only while a row is being bound, so rows already on screen keep their old visibility
   * until they are bound again.
   */
  var hideInfo = false
  override fun areItemsTheSame(oldItem: Data?, newItem: Data?): Boolean {
    return oldItem?.date == newItem?.date
  }

  /**
   * Only time is compared, so an item whose reason changes but whose time does not counts as
   * unchanged.
   */
  override fun areContentsTheSame(oldItem: Data?, newItem: Data?): Boolean {
    return oldItem?.time == newItem?.time
  }

  override fun onCreateViewHolder(
      parent: ViewGroup, viewType: Int): AttendanceStatisticsAdapter.ViewHolder {

    return ViewHolder(
        parent.inflate(R.layout.item_recycle_attendance_statistics)
    )
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val data = this.data[position]
    holder.itemView.run {
      findViewById<TextView>(R.id.tvDate).text = data.date
      // The time is appended to the date text with two tabs between them, so date D and time T
      // read "D\t\tT". When time is null, the date is shown alone.
      data.time?.let { findViewById<TextView>(R.id.tvDate).append("\t\t$it") }
      findViewById<TextView>(R.id.tvInfo).visibility = if (hideInfo) View.GONE else View.VISIBLE
      findViewById<TextView>(R.id.tvInfo).text = data.reason
    }
  }

  inner class ViewHolder(itemView: View) :
      BaseRecyclerViewAdapter<Data, ViewHolder>.BaseViewHolder(itemView)
}
