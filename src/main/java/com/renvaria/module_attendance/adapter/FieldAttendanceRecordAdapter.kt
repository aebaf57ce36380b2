/*
 * Lists field attendance check-ins; each row shows the time, the user name, the first photo with a
 * photo count, and the address. Rows count as the same item by id and as unchanged by updateDate.
 * A tap on the photo is passed to onImageClickListener with the row's adapter position.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.entity.FieldAttendanceRecord
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.RoundImageView

class FieldAttendanceRecordAdapter :
    BaseRecyclerViewAdapter<FieldAttendanceRecord.Row, FieldAttendanceRecordAdapter.ViewHolder>() {
    override fun areItemsTheSame(oldItem: FieldAttendanceRecord.Row?, newItem: FieldAttendanceRecord.Row?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: FieldAttendanceRecord.Row?, newItem: FieldAttendanceRecord.Row?): Boolean {
        // Two rows with the same id and an equal updateDate are treated as unchanged, whatever
        // else differs.
        return oldItem?.updateDate == newItem?.updateDate
    }

    /**
     * Set by the host to handle photo taps; when it is null, taps do nothing.
     */
    var onImageClickListener: OnImageClickListener? = null

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.findViewById<RoundImageView>(R.id.ivPic).setOnClickListener {
                // The position is passed without a check, so a listener should expect -1 when the
                // holder is no longer bound to a position.
                onImageClickListener?.onClicked(it, adapterPosition)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_field_attendance_record))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.apply {
            val row = data[position]
            findViewById<TextView>(R.id.tvTime).text = row.timeFormat
            findViewById<TextView>(R.id.tvName).text = row.user?.name
            val photos = row.photos
            // Only the first photo is shown. With no photos, a null URL is passed along with the
            // gray shape placeholder.
            findViewById<RoundImageView>(R.id.ivPic).loadUrl(photos?.firstOrNull(),
                R.drawable.shape_bg_gray)
            // A null photo list shows a count of 0.
            findViewById<TextView>(R.id.tvPhotoCount).text = (photos?.size ?: 0).toString()
            // The address and place name are joined with no separator between them.
            findViewById<TextView>(R.id.tvAddress).text =
                row.positionAddress + row.positionName
        }
    }

    interface OnImageClickListener {
        fun onClicked(view: View, position: Int)
    }
}
