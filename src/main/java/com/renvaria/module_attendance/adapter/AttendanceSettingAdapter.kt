/*
 * Shows a list of attendance settings, one row per AttendanceSettingModel, with the class name,
 * time text, position name and an on/off status label. BaseRecyclerViewAdapter holds the data and
 * calls the two compare methods to decide whether a row is the same item and whether it must be
 * redrawn.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class AttendanceSettingAdapter :
  BaseRecyclerViewAdapter<AttendanceSettingModel, AttendanceSettingAdapter.ViewHolder>() {

  /**
   * Rows are matched by id only, so two items whose ids are both null count as the same item.
   */
  override fun areItemsTheSame(
    oldItem: AttendanceSettingModel?,
    newItem: AttendanceSettingModel?
  ): Boolean {
    return oldItem?.id == newItem?.id
  }

  override fun onCreateViewHolder(parent: ViewGroup, position: Int): ViewHolder {
    return ViewHolder(parent.inflate(R.layout.view_recyclerview_attendance_setting))
  }

  /**
   * The parameter named parent is the row's ViewHolder. A null position shows an empty position
   * text, and a status of null or false shows the switch_off string.
   */
  override fun onBindViewHolder(parent: ViewHolder, position: Int) {
    parent.itemView.run {
      val data = this@AttendanceSettingAdapter.data[position]
      val context = this.context
      findViewById<TextView>(R.id.tvClassName).text = data.className
      findViewById<TextView>(R.id.tvTime).text = data.attendanceTimeStr
      findViewById<TextView>(R.id.tvPosition).text = data.position?.name
      findViewById<TextView>(R.id.tvStatus).text =
        context.getString(if (data.status == true) R.string.turn_on else R.string.switch_off)
    }
  }

  override fun areContentsTheSame(
    oldItem: AttendanceSettingModel?,
    newItem: AttendanceSettingModel?
  ): Boolean {
    // Every shown field is compared: className, time, position and status.
    return oldItem?.className == newItem?.className &&
      oldItem?.attendanceTimeStr == newItem?.attendanceTimeStr &&
      oldItem?.position?.name == newItem?.position?.name &&
      oldItem?.status == newItem?.status
  }

  inner class ViewHolder(itemView: View) :
    BaseRecyclerViewAdapter<AttendanceSettingModel, ViewHolder>.BaseViewHolder(itemView) {
  }
}
