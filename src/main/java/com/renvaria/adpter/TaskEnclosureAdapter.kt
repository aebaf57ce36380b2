/*
 * Lists file attachments, each with its name, its update date followed by its formatted size, and
 * an icon chosen from its mime type. Taps on a row's more button are reported to a listener
 * together with the row position. The click handler is attached once per holder and reads the
 * listener field at tap time, so the listener can be set after rows already exist.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.EnclosureInfo
import com.renvaria.helper.FileHelper
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.util.Formatter

/**
 * 文件适配器
 */
class TaskEnclosureAdapter : BaseRecyclerViewAdapter<EnclosureInfo, TaskEnclosureAdapter.ViewHolder>() {

    private var onFileMoreItemClickListener: OnFileMoreItemClickListener? = null

    fun setOnFileMoreItemClickListener(onFileMoreItemClickListener: OnFileMoreItemClickListener) {
        this.onFileMoreItemClickListener = onFileMoreItemClickListener
    }

    /**
     * 比较item是否一样
     */
    override fun areItemsTheSame(oldItem: EnclosureInfo?, newItem: EnclosureInfo?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * item相同情况下，比较item的内容是否相同
     */
    override fun areContentsTheSame(oldItem: EnclosureInfo, newItem: EnclosureInfo): Boolean {
        // Unlike areItemsTheSame, this takes non-null items. A row counts as unchanged while
        // updateDate matches, even if its name or size differ.
        return oldItem.updateDate == newItem.updateDate
    }

    /**
     * 创建holder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_file))
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivFileMore).setOnClickListener {
                val position = adapterPosition
                // NO_POSITION is returned while a row is being removed or is not yet laid out, and
                // the tap is dropped in that case so the listener never receives -1.
                if (position != RecyclerView.NO_POSITION) {
                    onFileMoreItemClickListener?.onClicked(it, position)
                }
            }
        }
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val sat = data[position]
        viewHolder.itemView.findViewById<TextView>(R.id.tvFileName).text = sat?.name
        // Four tabs separate the date from the size. A null updateDate is printed as the text
        // "null" by the string template.
        viewHolder.itemView.findViewById<TextView>(R.id.tvFileInfo).text = "${sat?.updateDate}\t\t\t\t${Formatter.formatFileSize(sat?.size)}"
        // The icon is the drawable id that FileHelper returns for the mime type, so files of the
        // same mime type get the same icon.
        viewHolder.itemView.findViewById<ImageView>(R.id.ivIcon).setImageResource(FileHelper.obtainFileIcon(sat?.mimetype))
    }

    interface OnFileMoreItemClickListener {
        fun onClicked(view: View, position: Int)
    }
}
