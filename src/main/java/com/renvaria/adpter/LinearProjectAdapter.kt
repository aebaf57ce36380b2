/*
 * Shows projects as rows in a linear list, each with its name and member count. Rows match by id
 * and count as unchanged while updateDate is equal, so an edit that keeps the same updateDate does
 * not refresh a row.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.ProjectDetails

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

/**
 * Description   : 项目一览适配器、线性布局
 */
class LinearProjectAdapter : BaseRecyclerViewAdapter<ProjectDetails, LinearProjectAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: ProjectDetails?, newItem: ProjectDetails?): Boolean =
            oldItem?.id == newItem?.id

    override fun areContentsTheSame(oldItem: ProjectDetails?, newItem: ProjectDetails?): Boolean =
            oldItem?.updateDate == newItem?.updateDate

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_recyclerview_project_linear))


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = data[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tvName).text = data?.name
            // The count sits in full-width parentheses followed by 人. A null entry or null count
            // is printed as the text "null".
            findViewById<TextView>(R.id.tvMemberNumber).text = "（${data?.memberCount}人）"
        }
    }

}
