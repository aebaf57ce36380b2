/*
 * Supplies EllipsisLinearLayout with one avatar-and-name view per folder member, plus a trailing
 * ellipsis view that shows the total member count. Each getView call inflates a new view instead
 * of reusing one, and a null data list reports zero items.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.RootFolderInfo
import com.renvaria.helper.AvatarHelper
import com.renvaria.widget.EllipsisLinearLayout
import kotlinx.android.synthetic.main.item_ellipsislayout_member.view.*
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

/**
 *应用文件夹成员头像适配器
 */
class MemberEllipsisAdapter : EllipsisLinearLayout.Adapter {

    var data: List<RootFolderInfo.FolderMember?>? = null

    override fun getItemCount() = data?.size ?: 0

    override fun getView(position: Int, parent: ViewGroup): View {
        val view = parent.inflate(R.layout.item_ellipsislayout_member)
        val member = data?.get(position)
        // Null entries are allowed: avatar and name are then passed as null, and the second
        // argument is an image resource that AvatarHelper derives from the name.
        view.ivPic.loadUrl(member?.avatar, AvatarHelper.getAvatarImageRes(member?.name))
        view.tvName.text = member?.name
        return view
    }

    override fun getEllipsisView(parent: ViewGroup): View {
        val view = parent.inflate(R.layout.item_ellipsislayout_ellipsis)
        // The safe cast leaves the count unset if the layout's root view is not a TextView.
        val tv = view as? TextView
        tv?.text = getItemCount().toString()
        return view
    }
}
