/*
 * Shows carbon-copy people as rows of a name and a circular picture, using triples whose second
 * value is the name and third the picture url. The two comparison overrides are what the base
 * adapter gets for matching items. The bind step fills each row from the base class's data.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class CcPeoleAdapter : BaseRecyclerViewAdapter<Triple<String, String?, String?>, CcPeoleAdapter.ViewHolder>() {
    override fun areContentsTheSame(oldItem: Triple<String, String?, String?>?, newItem: Triple<String, String?, String?>?): Boolean {
        // Only the first value of the triple is compared, so a change in name or picture alone is
        // not a difference.
        return oldItem?.first == newItem?.first
    }

    override fun areItemsTheSame(oldItem: Triple<String, String?, String?>?, newItem: Triple<String, String?, String?>?): Boolean {
        // Triple is a data class, so this compares all three values.
        return oldItem == newItem
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_ccpeole))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView
        val item = this.data[position]
        itemView.findViewById<TextView>(R.id.tvName).text = item.second
        itemView.findViewById<CircleImageView>(R.id.ivPic).loadUrl(item.third, R.drawable.shape_circle_bg)
    }

    inner class ViewHolder(itemView: View) : BaseRecyclerViewAdapter<Triple<String, String?, String?>, ViewHolder>.BaseViewHolder(itemView)
}
