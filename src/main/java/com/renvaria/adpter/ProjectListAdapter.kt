/*
 * Binds project details into a flat RecyclerView list, showing star state, title, progress, owner
 * avatar and name, member count and due date. Rows are read through the base adapter's data
 * property. Diffing matches rows by id.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.ProjectDetails
import kotlinx.android.synthetic.main.item_recyclerview_project2.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.kxt.toDate

class ProjectListAdapter : BaseRecyclerViewAdapter<ProjectDetails, ProjectListAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_project2))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val details = data?.get(position)
        with(holder.itemView) {
            // The star box is checked only when asterisk == 1; any other value, or null details,
            // leaves it unchecked.
            cbStar.setChecked(details?.asterisk==1)
            tvTitle.text = details?.name
            // A missing project or a null progress falls back to 0.
            progressBar.primaryRate = details?.progress ?: 0f
            ivAvatar.loadUrl(details?.ownerModle?.avatar, R.drawable.shape_circle_dark_blue_bg)
            tvName.text = details?.ownerModle?.name
            tvCount.text = "${ details?.memberCount.toString()}"
            // dateDue is formatted as year-month-day and the end label is appended. If dateDue or
            // the toDate result is null, the whole expression is null and the TextView shows no
            // text.
            tvDeadline.text = details?.dateDue?.toDate("yyyy-MM-dd")?.run {  this+ context.getString(R.string.end) }
        }
    }

    override fun areItemsTheSame(oldItem: ProjectDetails?, newItem: ProjectDetails?): Boolean {
        // Two null rows compare equal here, because both sides evaluate to null.
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: ProjectDetails?, newItem: ProjectDetails?): Boolean {
        // Contents compare the fields shown in the row, so a row whose shown fields change is
        // rebound by the diff.
        return oldItem?.id == newItem?.id && oldItem?.asterisk == newItem?.asterisk &&
                oldItem?.name == newItem?.name && oldItem?.progress == newItem?.progress &&
                oldItem?.ownerModle?.avatar == newItem?.ownerModle?.avatar &&
                oldItem?.ownerModle?.name == newItem?.ownerModle?.name &&
                oldItem?.memberCount == newItem?.memberCount && oldItem?.dateDue == newItem?.dateDue
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<ProjectDetails, ViewHolder>.BaseViewHolder(itemView)


}
