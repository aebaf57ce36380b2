/*
 * Shows structure entries and member entries mixed in one RecyclerView, and picks the row layout
 * from each item's runtime type. getItemViewType returns code 1 or 2, and onCreateViewHolder uses
 * that code to build a structure holder or a member holder. onBindViewHolder checks both the
 * holder class and the item class before it fills a row. The two addItem overloads change the
 * shared data list only through addData and removeData, and neither adds a member whose userId is
 * already listed.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup

import com.renvaria.core.entity.CompanyStructure.Data
import com.renvaria.core.entity.CompanyStructure.Member
import com.renvaria.module_attendance.R

import kotlinx.android.synthetic.main.item_recyclerview_select_member.view.*
import kotlinx.android.synthetic.main.item_recyclerview_select_structure.view.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import com.renvaria.helper.AvatarHelper
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class SelectMemberAdapter : BaseRecyclerViewAdapter<Any, SelectMemberAdapter.ViewHolder>() {

    /**
     * Items of different classes, or items that are neither Data nor Member, never count as the
     * same item. Structures match by id and members by userId.
     */
    override fun areItemsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        return if (oldItem is Data && newItem is Data) {
            oldItem.id == newItem.id
        } else if (oldItem is Member && newItem is Member) {
            oldItem.userId == newItem.userId
        } else false
    }

    /**
     * Only updateDate is compared, so if other fields change while updateDate stays the same, the
     * row is not treated as having new content.
     */
    override fun areContentsTheSame(oldItem: Any?, newItem: Any?): Boolean {
        return if (oldItem is Data && newItem is Data) {
            oldItem.updateDate == newItem.updateDate
        } else if (oldItem is Member && newItem is Member) {
            oldItem.updateDate == newItem.updateDate
        } else false
    }

    /**
     * An item that is neither Data nor Member gets type 0, and onCreateViewHolder turns that type
     * into an empty placeholder view.
     */
    override fun getItemViewType(position: Int): Int {
        return when(data[position]) {
            is Data -> {
                1
            }
            is Member -> {
                2
            }
            else -> {
                0
            }
        }
    }

    fun addItem(model : Data?, remove: Boolean = true) {
        model?.let {
            // Appends each member of the structure whose userId is not listed yet and leaves the
            // rest alone. For example, with members A and B where A is already shown, only B is
            // appended.
            it.members?.forEach { member ->
                data.find { it is Member && it.userId == member?.userId }
                    ?: addData(member)
            }
        }
    }

    fun addItem(model : Member?, remove: Boolean = true) {
        //找到了，就删除；没找到就添加
        if (data.indexOf(model) == -1) {
            val findItem =
                data.find { it is Member && it.userId == model?.userId }
            if (null == findItem) {
                addData(model)
            } else if (remove) {
                removeData(data.indexOf(findItem))
            }
        } else if (remove) {
            removeData(data.indexOf(model))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        when(viewType) {
            1 -> {
                return StructureViewHolder(parent inflate R.layout.item_recyclerview_select_structure)
            }
            2 -> {
                return MemberViewHolder(parent inflate R.layout.item_recyclerview_select_member)
            }
        }
        // Fallback for view type 0: a bare View with no content bound to it.
        return ViewHolder(View(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val member = data[position]
        when (holder) {
            is StructureViewHolder -> {
                if (member is Data) {
                    holder.itemView.tvSelectStructure.text = member.name
                }
            }
            is MemberViewHolder -> {
                if (member is Member) {
                    // Passes the avatar URL together with a resource that AvatarHelper picks from
                    // userName.
                    holder.itemView.ivMemberAvatar.loadUrl(
                            member.avatar, AvatarHelper.getAvatarImageRes(member.userName))
                }
            }
        }
    }

    /**
     * Open base holder, used directly for type 0 and as the parent of both typed holders, so
     * onBindViewHolder can branch on the holder's subclass.
     */
    open inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    inner class StructureViewHolder(itemView: View) : ViewHolder(itemView)

    inner class MemberViewHolder(itemView: View) : ViewHolder(itemView)
}
