/*
 * Binds rows of an activity feed. Each row's title starts with the creator's name and the row
 * content, then may add a highlighted name chosen by the row's originatorType. The info line shows
 * the creation time. Row identity is decided by id and content equality by full data-class
 * comparison.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.Dynamic

import java.text.SimpleDateFormat
import java.util.Locale

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.kxt.inflate

class DynamicAdapter : BaseRecyclerViewAdapter<Dynamic.Row, DynamicAdapter.ViewHolder>() {
    /**
     * 24-hour pattern with minute precision. It is shared by all binds of this adapter.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    /**
     * Compares the whole row (a data class, so the id and every shown name, text and time), so an
     * edited row that keeps its id is redrawn.
     */
    override fun areContentsTheSame(oldItem: Dynamic.Row?, newItem: Dynamic.Row?): Boolean = oldItem == newItem

    /**
     * Two rows whose ids are both null count as the same item.
     */
    override fun areItemsTheSame(oldItem: Dynamic.Row?, newItem: Dynamic.Row?): Boolean = oldItem?.id == newItem?.id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DynamicAdapter.ViewHolder = ViewHolder(parent.inflate(R.layout.item_dynaminc))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = data[position]
        holder.itemView.apply {
            val tvTitle = findViewById<TextView>(R.id.tvTitle)
            val tvInfo = findViewById<TextView>(R.id.tvInfo)

            // The accent color is used to highlight the related name appended after the content.
            val color = ContextCompat.getColor(context, R.color.Color_LibBase_Accent)

            // Base title is the creator name, then a space, then the content. Types with empty
            // branches or no branch keep just this.
            val name = row.creator?.name
            tvTitle.text = name
            tvTitle.append(" ${row.content}")
            tvInfo.text = dateFormat.format(row.createTime)

            // Matching is exact and case-sensitive, so "attendance" and "attendance.Outside" take
            // different branches.
            when (row.originatorType) {
                "document" -> run {
                    tvTitle.append(" ")
                }

                "document.dir"-> run {
                }

                "document.file"-> run {
                }

                "project"-> run {
                    tvTitle.append(" ")
                    tvTitle.append(CharSequenceHelper.setColor(row.project?.name, color))
                }

                "task"-> run {
                    tvTitle.append(" ")
                    // When the row has no oriTask name, the project name is highlighted instead.
                    tvTitle.append(CharSequenceHelper.setColor(row.oriTask?.name?: row.project?.name, color))
                }

                "project.member"-> run {
                }
                //审批
                "affairs.approval" -> run {
                    tvTitle.append(" ")
                    tvTitle.append(CharSequenceHelper.setColor(row.approvalTemplate?.name, color))
                }
                //加入公司
                "companymanager" -> run {
                    tvTitle.append(" ")
                    tvTitle.append(CharSequenceHelper.setColor(row.companyManager?.name, color))
                }
                //公告
                "affairs.notice" -> run {
                }
                //入职
                "affairs.onboarding" -> run {
                }
                "attendance" -> run {
                }

                "attendance.Outside" -> run {
                    // This branch discards the base title and rebuilds it as name, the
                    // outside-attendance address and content, wrapped in fixed text.
                    tvTitle.text = name
                    tvTitle.append("在${row.attendanceOutside?.address}")
                    tvTitle.append(" ${row.content}了")
                }
            }
        }
    }

    /**
     * Adds nothing to the base holder, so both TextViews are looked up again on every bind.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Dynamic.Row, DynamicAdapter.ViewHolder>.BaseViewHolder(itemView)
}
