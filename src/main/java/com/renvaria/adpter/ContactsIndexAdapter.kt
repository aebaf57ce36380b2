/*
 * Indexable contact list with letter header rows and contact rows, where subclasses supply each
 * contact's name, avatar and, optionally, position text. The flags isShowHeader, showDivider and
 * showPosition tune how rows look. Headers collapse when hidden, while the divider and position
 * views stay in the layout as INVISIBLE.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import kotlinx.android.synthetic.main.item_recyclerview_contacts.view.*
import org.norridor.common.indexablerv.IndexableAdapter
import org.norridor.common.indexablerv.IndexableEntity
import org.norridor.common.kxt.inflate

abstract class ContactsIndexAdapter<T : IndexableEntity> : IndexableAdapter<T>() {

    var isShowHeader = true
    private var showDivider = false

    var showPosition = false

    fun getShowDivider(): Boolean {
        return showDivider
    }

    fun setShowDivider(showDivider: Boolean) {
        this.showDivider = showDivider
    }

    override fun onCreateTitleViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = parent.inflate(R.layout.item_header_contacts)
        // Headers are hidden by setting their height to 0 at creation, so changing isShowHeader
        // later only affects header holders created afterwards, though binding checks it each
        // time.
        if (!isShowHeader) {
            val layoutParams = view.layoutParams
            layoutParams.height = 0
            view.layoutParams = layoutParams
        }
        return ViewHolder(view)
    }

    override fun onCreateContentViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_contacts))
    }

    override fun onBindTitleViewHolder(holder: RecyclerView.ViewHolder, indexTitle: String?) {
        if (isShowHeader) {
            val itemView = holder.itemView
            // Text is set only when the header layout's root is a TextView.
            if (itemView is TextView) {
                itemView.text = indexTitle
            }
        }
    }

    override fun onBindContentViewHolder(holder: RecyclerView.ViewHolder, entity: T) {
        holder.itemView.run {
            tvName.text = getUserName(entity)
            displayAvatar(ivAvatar, entity)
            tvPosition.text = getPosition(entity)
            vDivider.visibility = if (showDivider) View.VISIBLE else View.INVISIBLE
            // INVISIBLE keeps the position and divider space, so rows keep the same height whether
            // or not these views are shown.
            tvPosition.visibility = if (!showPosition) View.INVISIBLE else View.VISIBLE
        }
    }

    abstract fun getUserName(entity: T): String?

    abstract fun displayAvatar(imageView: ImageView, entity: T)

    /**
     * Defaults to null; subclasses override this to supply text shown when showPosition is on.
     */
    protected open fun getPosition(entity: T): String? {
        return null
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

}
