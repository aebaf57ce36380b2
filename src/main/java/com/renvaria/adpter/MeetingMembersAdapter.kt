/*
 * Shows meeting members as rows of name and avatar, and AvatarHelper picks the avatar from the
 * member's avatar value and name. Rows are identified by member id and count as changed only when
 * the avatar or name differs, which are the only two fields the bind step reads.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.MeetingMember
import com.renvaria.helper.AvatarHelper
import kotlinx.android.synthetic.main.item_meeting_members.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class MeetingMembersAdapter : BaseRecyclerViewAdapter<MeetingMember.Data, MeetingMembersAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: MeetingMember.Data?, newItem: MeetingMember.Data?) = oldItem?.id == newItem?.id

    override fun areContentsTheSame(oldItem: MeetingMember.Data?, newItem: MeetingMember.Data?) = oldItem?.avatar == newItem?.avatar && oldItem?.name == newItem?.name

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_meeting_members))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val meeting = data[position]
        holder.itemView.run {
            tvName.text = meeting.name
            AvatarHelper.loadAvatar(ivAvatar, meeting.avatar, meeting.name)
        }
    }

    /**
     * Adds nothing to the base holder; onBindViewHolder reaches the views through itemView's
     * synthetic properties.
     */
    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<MeetingMember.Data, ViewHolder>.BaseViewHolder(itemView)
}
