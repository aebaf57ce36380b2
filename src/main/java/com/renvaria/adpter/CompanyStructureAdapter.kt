/*
 * Fills the two row kinds of a company tree: department rows show the department name, and member
 * rows show the member's name, avatar and first position. BaseStructureAdapter calls these create
 * and bind hooks for each row kind.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.helper.AvatarHelper
import kotlinx.android.synthetic.main.item_recyclerview_contacts.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class CompanyStructureAdapter(data: CompanyStructure.Data?, recyclerView: RecyclerView) : BaseStructureAdapter(data, recyclerView) {

    override fun onCreateCompanyStructureViewHolder(parent: ViewGroup): BaseStructureAdapter.CompanyStructureViewHolder {
        return CompanyStructureViewHolder(parent.inflate(R.layout.item_recyclerview_company_structure))
    }

    override fun onCreateMemberViewHolderViewHolder(parent: ViewGroup): BaseStructureAdapter.MemberViewHolder {
        return MemberViewHolder(parent.inflate(R.layout.item_recyclerview_contacts))
    }

    override fun onBindCompanyStructureViewHolder(holder: BaseStructureAdapter.CompanyStructureViewHolder, companyStructure: CompanyStructure.Data) {
        holder.itemView.run {
            // The department layout's root must be a TextView; any other root throws
            // ClassCastException here.
            this as TextView
            text = companyStructure.name
        }
    }

    override fun onBindMemberViewHolder(holder: BaseStructureAdapter.MemberViewHolder, member: CompanyStructure.Member) {
        val username = member.userName
        holder.itemView.run {
            tvName.text = username
            // The fallback image is picked by AvatarHelper from the username.
            ivAvatar.loadUrl(member.avatar, AvatarHelper.getAvatarImageRes(username))
            // Only the first position is shown; a null or empty list leaves the text null.
            tvPosition.text = member.positions?.getOrNull(0)?.name
        }
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Any, BaseStructureAdapter.ViewHolder>.BaseViewHolder(itemView)
}
