/*
 * Shows task activity rows as a title line and a date line. The title line joins name, content and
 * remark with tabs, and the remark is tinted in the primary color. One SimpleDateFormat belongs to
 * the adapter and is used by every bind.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.response.TaskDynamicResponse
import java.text.SimpleDateFormat
import java.util.Locale
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.kxt.inflate

class TaskDynamicAdapter : BaseRecyclerViewAdapter<TaskDynamicResponse.Row, TaskDynamicAdapter.ViewHolder>() {

    /**
     * Date and time are separated by two tabs, and Locale.CHINA fixes the locale used for
     * formatting.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd\t\tHH:mm", Locale.CHINA)

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * Rows are told apart by their content text, and their contents are compared by name, so two
     * rows with equal content count as the same item.
     */
    override fun areItemsTheSame(oldItem: TaskDynamicResponse.Row?, newItem: TaskDynamicResponse.Row?): Boolean {
        return oldItem?.content == newItem?.content
    }

    override fun areContentsTheSame(oldItem: TaskDynamicResponse.Row?, newItem: TaskDynamicResponse.Row?): Boolean {
        return oldItem?.name == newItem?.name
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_dynaminc))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dynamic = data[position]
        val tvTitle = holder.itemView.findViewById<TextView>(R.id.tvTitle)
        val tvInfo = holder.itemView.findViewById<TextView>(R.id.tvInfo)
        val colorID = ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary)
        tvTitle.text = dynamic.name
        tvTitle.append("\t\t" + dynamic.content)
        tvTitle.append("\t\t")
        tvTitle.append(CharSequenceHelper.setColor(dynamic.remark, colorID))
        // Cleared first because holders are reused: without this, a row with no createDate would
        // keep showing the previous row's date.
        tvInfo.text = null
        dynamic.createDate?.let {
            tvInfo.text = dateFormat.format(it)
        }
    }

}
