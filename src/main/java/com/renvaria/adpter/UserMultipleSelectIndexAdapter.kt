/*
 * Feeds User entities into an indexable list that has section headers, with separate layouts for
 * index titles and user rows. Each user row shows a name, an avatar and a checkbox taken from
 * isSelected. The click listener set up when a row holder is created flips that checkbox and
 * writes the new state back to the user, so later rebinds show the same selection.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.User
import kotlinx.android.synthetic.main.item_recyclerview_contacts_choice.view.*
import org.norridor.common.indexablerv.IndexableAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class UserMultipleSelectIndexAdapter : IndexableAdapter<User>() {

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return TitleViewHolder(parent.inflate(R.layout.item_header_contacts))
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts_choice))
    }

    /**
     * The title is set only when the header layout's root is a TextView; otherwise the safe cast
     * gives null and nothing happens.
     */
    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        (holder.itemView as? TextView)?.text = indexTitle
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: User) {
        holder.itemView.apply {
            tvName.text = entity.name
            ivAvatar.loadUrl(entity.avatar, R.drawable.shape_circle_bg)
            // The checkbox state is read from the entity rather than kept in the recycled view, so
            // a reused row shows its new user's selection.
            cbUser.isChecked = entity.isSelected
        }
    }

    /**
     * Each time a row holder is built, its init calls the adapter's setOnItemContentClickListener.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            // Tapping a row toggles its checkbox and mirrors the state onto the user
            setOnItemContentClickListener(object : OnItemContentClickListener<User> {
                override fun onItemClick(view: View, originalPosition: Int, currentPosition: Int, user: User) {
                    view.cbUser.isChecked = !view.cbUser.isChecked
                    // Copying the state back from the flipped checkbox keeps the entity equal to
                    // what is on screen.
                    user.isSelected = view.cbUser.isChecked
                }
            })
        }
    }

    inner class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
