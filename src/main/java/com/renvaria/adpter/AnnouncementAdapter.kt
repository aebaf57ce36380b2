package com.renvaria.adpter

import android.annotation.SuppressLint
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import co.rendara.base.application.BaseApplication
import com.renvaria.R
import com.renvaria.core.entity.AnnouncementList
import kotlinx.android.synthetic.main.item_recyclerview_announcement.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Each row shows the title, creation time, user and a read/unread label.
 */
class AnnouncementAdapter :BaseRecyclerViewAdapter<AnnouncementList.Row,AnnouncementAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

    /**
     * The locale is fixed rather than taken from the device. One instance is shared by all binds.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

    /**
     * Contents count as equal when the ids and the shown title, date, user and read sign match.
     */
    override fun areContentsTheSame(oldItem: AnnouncementList.Row?, newItem: AnnouncementList.Row?): Boolean {
        return oldItem?.id == newItem?.id && oldItem?.proclamationName == newItem?.proclamationName &&
            oldItem?.createDate == newItem?.createDate && oldItem?.username == newItem?.username && oldItem?.sign == newItem?.sign
    }

    /**
     * Rows with the same updateDate count as the same item.
     */
    override fun areItemsTheSame(oldItem: AnnouncementList.Row?, newItem: AnnouncementList.Row?): Boolean {
        return oldItem?.updateDate == newItem?.updateDate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_announcement))
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val row = data[position]
        holder.itemView.apply {
            tvAnnouncementTitle.text = row.proclamationName
            // DateFormat.format accepts only a Date or a Number. Anything else throws
            // IllegalArgumentException.
            tvNoticDate.text = simpleDateFormat.format(row.createDate)
            tvUser.text = row.username
            val unReadOrReadRes:String
            val unReadOrReadColor:Int
            // Only a sign of 1 means read and shows grey. Every other value, including 0, shows
            // unread in blue.
            when (row.sign) {
                1->{
                    unReadOrReadRes = context.getString(R.string.read)
                    unReadOrReadColor = R.color.color_CCCCCC
                }
                else->{
                    unReadOrReadRes = context.getString(R.string.unread)
                    unReadOrReadColor = R.color.color_0094FF
                }
            }
            tvReadOrNot.text =unReadOrReadRes
            // The color is resolved from the application context, not from the view's context.
            tvReadOrNot.setTextColor(ContextCompat.getColor(BaseApplication.context,unReadOrReadColor))

        }
    }
}
