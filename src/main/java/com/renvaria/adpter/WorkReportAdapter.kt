/*
 * Binds work report rows into a list showing the reporter, creation date, content, recipient,
 * theme icon and read marker. The diff callbacks match rows by id and treat a row's contents as
 * unchanged while updateDate is equal. The mutable type decides at bind time whether the read
 * marker shows.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.WorkReport.Row
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.item_work_report.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class WorkReportAdapter(var type: Int) : BaseRecyclerViewAdapter<Row, WorkReportAdapter.ViewHolder>() {

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    override fun areContentsTheSame(oldItem: Row?, newItem: Row?) = oldItem?.updateDate == newItem?.updateDate

    override fun areItemsTheSame(oldItem: Row?, newItem: Row?) = oldItem?.id == newItem?.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_work_report))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = data[position]
        holder.itemView.apply {
            ivAvatar.loadUrl(row?.workReportDetail?.reporter?.avatar,R.drawable.shape_circle_bg)
            tvName.text = row?.workReportDetail?.reporter?.name
            tvTime.text = simpleDateFormat.format(row?.workReportDetail?.createDate)
            // The empty fallback stops a recycled view from keeping the previous row's text.
            tvContent.text = row?.workReportDetail?.content?.toString() ?: ""
            tvToPepartment.text = row?.receiveUser?.name?.toString() ?: ""
            // Any theme other than the three listed, null included, gives -1, which the branch
            // below turns into a cleared image.
            val resId = when (row?.workReportDetail?.theme) {
                "day" -> R.drawable.ic_report_day_black
                "week" -> R.drawable.ic_report_week_black
                "month" -> R.drawable.ic_report_month_black
                else -> -1
            }
            if (resId != -1) {
                val drawable = ContextCompat.getDrawable(holder.itemView.context, resId)?.apply {
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                ivType.setImageDrawable(drawable)
            } else {
                // Because views are recycled, an unthemed row would otherwise keep the icon of the
                // row bound before it.
                ivType.setImageDrawable(null)
            }
            val status: String
            val colorId: Int
            // The !! throws when the row or looked is null; true picks the read text in
            // color_CCCCCC, false the unread text in color_0094FF.
            if (row?.looked!!) {
                status = context.getString(R.string.read)
                colorId = R.color.color_CCCCCC
            } else {
                status = context.getString(R.string.unread)
                colorId = R.color.color_0094FF
            }
            tvReadOrNot.text = status
            tvReadOrNot.setTextColor(ContextCompat.getColor(context, colorId))
            // INVISIBLE keeps the label's space, so rows have the same layout for every type; only
            // type 0 shows the label.
            tvReadOrNot.visibility = if (type == 0) View.VISIBLE else View.INVISIBLE
        }

    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)
}
