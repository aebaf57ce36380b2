/*
 * Binds notice rows into a RecyclerView, dimming notices already looked at and labelling each one
 * read or unread. The message text is built by NoticeContentHelper from the context and the row.
 * For diffing, rows with the same updateDate count as the same item, and rows with the same id
 * count as having the same contents.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.NoticeList
import com.renvaria.helper.NoticeContentHelper
import kotlinx.android.synthetic.main.item_recyclerview_notice.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate

class NoticeAdapter : BaseRecyclerViewAdapter<NoticeList.Row, NoticeAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent!!.inflate(R.layout.item_recyclerview_notice))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = getData()[position]
        with(holder.itemView) {
            // looked is nullable, so only an explicit true dims the row to 40% opacity; false or
            // null keep it fully opaque and show the unread label.
            llContainer.alpha= if(data.looked == true){
                0.4f
            }else{
                1f
            }
            tvDate.text = data.createDateFormat
            tvStatus.text = context.getString(if (data.looked == true) R.string.read else R.string.unread)
            tvContent.text = NoticeContentHelper.builderNoticeStr(context,data)
        }

    }

    override fun areItemsTheSame(oldItem: NoticeList.Row?, newItem: NoticeList.Row?): Boolean {
        // Identity is keyed on updateDate, so a notice whose updateDate changes is diffed as a
        // removal plus an insertion rather than as an in-place change.
        return oldItem?.updateDate == newItem?.updateDate
    }

    override fun areContentsTheSame(oldItem: NoticeList.Row?, newItem: NoticeList.Row?): Boolean {
        return oldItem?.id == newItem?.id
    }


    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<NoticeList.Row, ViewHolder>.BaseViewHolder(itemView)


}
