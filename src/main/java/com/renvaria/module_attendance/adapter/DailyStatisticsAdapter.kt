/*
 * Shows one row per person in the daily attendance statistics, with name, avatar, department and
 * reasons. It supplies item and content comparisons to BaseRecyclerViewAdapter, which holds the
 * data list.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.core.response.DailyStatisticsDetailsResponse
import com.renvaria.module_attendance.R
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.util.ListUtils

class DailyStatisticsAdapter :
    BaseRecyclerViewAdapter<DailyStatisticsDetailsResponse.Data, DailyStatisticsAdapter.ViewHolder>() {
    /**
     * Null-safe: two null rows, or rows with the same name, avatar, department and reasons, compare equal.
     */
    override fun areContentsTheSame(oldItem: DailyStatisticsDetailsResponse.Data?, newItem: DailyStatisticsDetailsResponse.Data?): Boolean {
        return oldItem?.userName == newItem?.userName &&
            oldItem?.avatar == newItem?.avatar &&
            oldItem?.department == newItem?.department &&
            oldItem?.reason == newItem?.reason
    }

    override fun areItemsTheSame(oldItem: DailyStatisticsDetailsResponse.Data?, newItem: DailyStatisticsDetailsResponse.Data?): Boolean {
        return oldItem?.reason?.size == newItem?.reason?.size
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recycle_daily_statistics))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row is used without a null check here, although the comparison methods accept null
        // rows.
        val details = data[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tvName).text = details.userName
            // No placeholder resource is passed, unlike the member list's avatar load.
            findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(details.avatar)
            findViewById<TextView>(R.id.tvDepartment).text = details.department
            // The reason list goes to ListUtils.listToString with "、" as the separator, so several
            // reasons share one text line.
            findViewById<TextView>(R.id.tvReason).text =
                ListUtils.listToString(details.reason, "、")
        }
    }
}
