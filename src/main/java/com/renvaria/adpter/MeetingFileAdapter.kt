/*
 * Binds each uploaded meeting file to a row showing the uploader's name, the localized "uploaded"
 * word and the quoted file name in the accent color, followed by the file size and update date.
 * Rows are matched by enclosure id and rebound when the enclosure's update date changes. A caller
 * registers a listener through setOnFileNameClickListener, and each holder passes clicks on the
 * user text to it along with the holder's current adapter position.
 */
package com.renvaria.adpter

import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import com.renvaria.R
import com.renvaria.core.entity.MeetingFile
import kotlinx.android.synthetic.main.item_recyclerview_meeting_file.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.kxt.inflate

class MeetingFileAdapter : BaseRecyclerViewAdapter<MeetingFile.Data, MeetingFileAdapter.ViewHolder>() {

    private var onFileNameClickListener: OnFileNameClickListener? = null

    fun setOnFileNameClickListener(onFileNameClickListener: OnFileNameClickListener) {
        this.onFileNameClickListener = onFileNameClickListener
    }

    /**
     * Two entries whose enclosureInfo is null on both sides compare as equal, because null ==
     * null.
     */
    override fun areItemsTheSame(oldItem: MeetingFile.Data?, newItem: MeetingFile.Data?) = oldItem?.enclosureInfo?.id == newItem?.enclosureInfo?.id

    override fun areContentsTheSame(oldItem: MeetingFile.Data?, newItem: MeetingFile.Data?) = oldItem?.enclosureInfo?.updateDate == newItem?.enclosureInfo?.updateDate


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_recyclerview_meeting_file))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val meetingFile = data[position]
        holder.itemView.run {
            val enclosureInfo = meetingFile.enclosureInfo
            tvUser.text = "${meetingFile.createByName} ${context.getString(R.string.uploaded)}"
            val accent = ContextCompat.getColor(context, R.color.Color_LibBase_Accent)
            // append keeps the plain prefix set above and colors only the quoted name; a null
            // enclosureInfo puts the text null inside the quotes.
            tvUser.append(CharSequenceHelper.setColor("“${enclosureInfo?.name}”", accent))
            tvSize.text = enclosureInfo?.sizeFormat
            tvDate.text = enclosureInfo?.updateDateFormate
        }
    }

    interface OnFileNameClickListener {
        fun onClicked(view: View, position: Int)
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<MeetingFile.Data, ViewHolder>.BaseViewHolder(itemView) {
        init {
            itemView.tvUser.setOnClickListener { onFileNameClickListener?.onClicked(it, adapterPosition) }
        }
    }

}
