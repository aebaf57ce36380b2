/*
 * Abstract base for contact lists that share the contacts row layout. Each row's name and avatar
 * come from the subclass by adapter position, so subclasses decide how positions map to their
 * items and how avatars load.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvaria.R
import kotlinx.android.synthetic.main.item_recyclerview_contacts.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

abstract class ContactsAdapter<T> : BaseRecyclerViewAdapter<T, ContactsAdapter<T>.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView.run {
            tvName.text = getUserName(position)
            displayAvatar(ivAvatar, position)
        }
    }

    /**
     * Returning null leaves the name view empty.
     */
    abstract fun getUserName(position: Int): String?

    abstract fun displayAvatar(imageView: ImageView, position: Int)

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)
}
