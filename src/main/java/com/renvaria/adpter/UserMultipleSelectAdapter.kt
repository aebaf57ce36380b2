/*
 * Lists users with a check box each and stores the selection in each User's isSelected flag.
 * Diffing treats users with the same id as the same item and counts contents as changed only when
 * name or avatar differ, so a change to isSelected alone does not mark the item as changed.
 * Tapping a row flips the box, and the box's change listener writes the new state back to the
 * user.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.User
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class UserMultipleSelectAdapter : BaseRecyclerViewAdapter<User, UserMultipleSelectAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: User?, newItem: User?): Boolean {
        return oldItem?.id == newItem?.id
    }

    override fun areContentsTheSame(oldItem: User?, newItem: User?): Boolean {
        return oldItem?.name == newItem?.name && oldItem?.avatar == newItem?.avatar
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts_choice))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = data[position]
        with(holder.itemView) {
            findViewById<TextView>(R.id.tvName).text = user.name
            findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(user.avatar)
            findViewById<CheckBox>(R.id.cbUser).isChecked = user.isSelected
        }
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            val cbUser = itemView.findViewById<CheckBox>(R.id.cbUser)
            cbUser.setOnCheckedChangeListener { _, isChecked ->
                val position = adapterPosition
                // A position of -1 means the holder has no current item, so the change is dropped
                // instead of written to the list.
                if (position != -1) {
                    data[position].isSelected = isChecked
                }
            }
            itemView.setOnClickListener {
                if (adapterPosition != -1) {
                    // Flipping the box here triggers the change listener above, which is what
                    // stores the value on the user.
                    cbUser.isChecked = !cbUser.isChecked
                }
            }
        }
    }
}
