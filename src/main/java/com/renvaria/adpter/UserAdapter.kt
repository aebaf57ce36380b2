/*
 * Shows contacts as one row each, with a name and an avatar, and handles no clicks itself. Users
 * are matched by id, and a row counts as changed when its name or avatar differs.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.User
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class UserAdapter : BaseRecyclerViewAdapter<User, UserAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

    }

    override fun areItemsTheSame(oldItem: User?, newItem: User?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: User?, newItem: User?): Boolean {
        // Only name and avatar are compared, the two fields this row displays.
        return oldItem?.name == newItem?.name && oldItem?.avatar == newItem?.avatar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = data[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.tvName).text = user.name
            findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(user.avatar)
        }
    }
}
