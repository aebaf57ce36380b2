/*
 * Lists a folder's members with avatar, name and permission label, and decides per row whether the
 * current user may act on that member. selfPower is the current user's permission type, compared
 * with each member's powerType on the same scale as the label (0 admin, 2 read-only, anything else
 * edit). Rows the user may not act on are disabled and lose their arrow icon.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.renvaria.R
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.helper.AvatarHelper

import de.hdodenhof.circleimageview.CircleImageView

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

/**
 * Description   : 项目权限部分成员列表适配器
 */
class FolderMemberAdapter(private val selfPower: Int) : BaseRecyclerViewAdapter<RootFolderInfo.FolderMember, FolderMemberAdapter.ViewHolder>() {


    override fun areItemsTheSame(oldItem: RootFolderInfo.FolderMember?, newItem: RootFolderInfo.FolderMember?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Only name and avatar are compared, so a change in powerType alone counts as the same
     * content.
     */
    override fun areContentsTheSame(oldItem: RootFolderInfo.FolderMember?, newItem: RootFolderInfo.FolderMember?): Boolean =
            oldItem?.name == newItem?.name && oldItem?.avatar == newItem?.avatar

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent.inflate(R.layout.item_folder_member))


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val responsible = data[position]
        holder.itemView.apply {
            val mContext = context
            AvatarHelper.loadAvatar(findViewById<CircleImageView>(R.id.ivAvatar), responsible?.avatar, responsible?.name)
            findViewById<TextView>(R.id.tvName).text = responsible?.name
            // 权限类型：0 管理，2 只读，其余为编辑
            findViewById<TextView>(R.id.tvPermissions).text = when (responsible?.powerType) {
                0 -> mContext.getString(R.string.permissions_admin)
                2 -> mContext.getString(R.string.permissions_read)
                else -> mContext.getString(R.string.permissions_edit)
            }
            // Enabled only when selfPower is not 2 and is no greater than the member's type, with
            // a null type counted as 2 (the label above shows edit for null). For example,
            // selfPower 0 against 2 is enabled, 1 against 0 is not, and 2 is never enabled.
            val isEnable = selfPower <= (responsible?.powerType ?: 2) && selfPower != 2
            val nextDrawable = ContextCompat.getDrawable(mContext, R.drawable.ic_next)
            // setCompoundDrawables uses the bounds as they are, so the arrow needs its intrinsic
            // size set first.
            nextDrawable?.setBounds(0, 0, nextDrawable.intrinsicWidth, nextDrawable.intrinsicHeight)
            findViewById<TextView>(R.id.tvPermissions).setCompoundDrawables(null, null, if (isEnable) nextDrawable else null, null)
            // A disabled row does not respond to taps, matching the missing arrow.
            isEnabled = isEnable
        }
    }
}
