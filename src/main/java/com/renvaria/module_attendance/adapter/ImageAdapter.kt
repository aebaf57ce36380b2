/*
 * Shows a list of image URL strings, inflating one item view per URL and loading each URL into
 * that view's ImageView when it is bound. The URL string serves as both identity and content, so
 * two equal URLs count as the same, unchanged item.
 */
package com.renvaria.module_attendance.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.renvaria.module_attendance.R
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class ImageAdapter : BaseRecyclerViewAdapter<String, ImageAdapter.ViewHolder>() {

    override fun areItemsTheSame(oldItem: String?, newItem: String?): Boolean {
        return oldItem == newItem
    }

    override fun areContentsTheSame(oldItem: String?, newItem: String?): Boolean {
        return oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_image))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val url = data[position]
        // The ImageView is looked up again on every bind rather than kept in the ViewHolder, so
        // each bind loads the URL for the current position.
        val ivPic = holder.itemView.findViewById<ImageView>(R.id.ivPic)
        ivPic.loadUrl(url)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)

}
