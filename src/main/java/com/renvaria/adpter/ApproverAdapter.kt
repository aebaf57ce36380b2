/*
 * Lists chosen approvers followed by one trailing footer cell, keeping its own list of triples
 * whose second value is a display name and third a picture url. Each add or remove method changes
 * the list and then sends the matching notify call, so adapter positions stay in step with the
 * list. Every data position uses view type 0, and the one position after the data uses type 1.
 * Clicks leave through two listener interfaces: a row's close icon reports its position, and the
 * footer reports a tap on the whole cell.
 */
package com.renvaria.adpter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class ApproverAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    val data = ArrayList<Triple<String, String?, String?>>()

    fun addData(value: Triple<String, String?, String?>) {
        data.add(value)
        // The new item is last, so its index is size - 1, e.g. 3 after adding to a list of three.
        notifyItemInserted(data.size - 1)
    }

    fun removeData(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    fun removeAllData() {
        data.clear()
        notifyDataSetChanged()
    }

    fun addAllData(value: List<Triple<String, String?, String?>>?) {
        if (value == null) return
        data.addAll(value)
        // The range starts at the old size: adding 2 items to a list of 3 gives size 5 and an
        // insert range starting at 3 with length 2.
        notifyItemRangeInserted(data.size - value.size, value.size)
    }

    var onCloseClickListener: OnCloseClickListener? = null
    var onPlusClickListener: OnPlusClickListener? = null

    // One extra position for the trailing "add" footer
    override fun getItemCount(): Int {
        return data.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // With three approvers, positions 0 to 2 are rows and position 3 is the footer.
        return if (position < data.size) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            ViewHolder(parent.inflate(R.layout.item_recyclerview_approver))
        } else {
            // The footer reuses the row layout; its holder hides the picture and close icon and
            // shows the add icon instead.
            FooterViewHolder(parent.inflate(R.layout.item_recyclerview_approver))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders have no data item, so the list index below is only read for rows.
        if (holder !is ApproverAdapter.ViewHolder) return
        val itemView = holder.itemView
        val item = this.data[position]
        itemView.findViewById<TextView>(R.id.tvName).text = item.second
        itemView.findViewById<CircleImageView>(R.id.ivPic).loadUrl(item.third, R.drawable.shape_circle_bg)
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<CircleImageView>(R.id.ivPic).setCircleBackgroundColorResource(R.color.Color_LibBase_Divider)
            itemView.findViewById<ImageView>(R.id.ivClose).setOnClickListener {
                // adapterPosition is read at click time, so it reflects inserts and removals made
                // after the row was bound.
                onCloseClickListener?.onClicked(it, adapterPosition)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<ImageView>(R.id.ivClose).visibility = View.INVISIBLE
            itemView.findViewById<CircleImageView>(R.id.ivPic).visibility = View.INVISIBLE
            itemView.findViewById<CircleImageView>(R.id.ivAdd).visibility = View.VISIBLE
            itemView.setOnClickListener {
                onPlusClickListener?.onClicked(it)
            }
        }
    }

    interface OnCloseClickListener {
        fun onClicked(view: View, position: Int)
    }

    interface OnPlusClickListener {
        fun onClicked(view: View)
    }
}
