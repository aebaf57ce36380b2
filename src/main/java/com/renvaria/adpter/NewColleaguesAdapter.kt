/*
 * Lists pending colleague requests as rows showing the requesting user's avatar, name and mobile
 * number, with reject and accept buttons. Rows are matched by id and rebound when updateDate
 * changes. Each holder sends button clicks to the single listener set through
 * setOnButtonClickListener, passing the clicked view and the row's position. When no listener is
 * set, clicks do nothing.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.response.ContactsResponse.Data
import kotlinx.android.synthetic.main.item_recyclerview_new_colleagues.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class NewColleaguesAdapter : BaseRecyclerViewAdapter<Data, NewColleaguesAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: Data?, newItem: Data?) = oldItem?.id == newItem?.id

    /**
     * Only updateDate is compared, so a changed user with an unchanged updateDate counts as
     * unchanged.
     */
    override fun areContentsTheSame(oldItem: Data?, newItem: Data?) = oldItem?.updateDate == newItem?.updateDate

    private var onButtonClickListener: OnButtonClickListener? = null

    fun setOnButtonClickListener(onButtonClickListener: OnButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_recyclerview_new_colleagues))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // user may be null; each text view then gets null, and the avatar call gets a null URL
        // with a circular shape drawable as its second argument.
        val user = data[position].user
        holder.itemView.run {
            ivAvatar.loadUrl(user?.avatar, R.drawable.shape_circle_bg)
            tvName.text = user?.name
            tvMobile.text = user?.mobile
        }
    }

    interface OnButtonClickListener {
        fun onRejectButtonClicked(view: View, position: Int)
        fun onAcceptButtonClicked(view: View, position: Int)
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Data, ViewHolder>.BaseViewHolder(itemView) {
        init {
            // The position is read at click time, not at bind time, so it stays right after
            // inserts or removals. Once the row is gone it is -1 and the click is ignored.
            itemView.btnReject.setOnClickListener { if (adapterPosition != -1) onButtonClickListener?.onRejectButtonClicked(it, adapterPosition) }
            itemView.btnAccept.setOnClickListener { if (adapterPosition != -1) onButtonClickListener?.onAcceptButtonClicked(it, adapterPosition) }
        }
    }
}
