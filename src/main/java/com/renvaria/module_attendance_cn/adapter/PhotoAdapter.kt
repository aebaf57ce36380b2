/*
 * Shows a grid of photo thumbnails followed by one trailing "add photo" tile. Each entry in data
 * is a pair whose second value is the image URL loaded into its thumbnail. The footer sits at
 * index data.size, so the item count is always one more than the list. A close tap on a thumbnail
 * only reports its position to onCloseClickListener, and rows are removed only through removeData.
 * A footer tap goes to onCameraClickListener, and new photos enter through addData.
 */
package com.renvaria.module_attendance_cn.adapter

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.renvaria.module_attendance_cn.R
import kotlinx.android.synthetic.main.item_recyclerview_photo.view.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ScreenHelper
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class PhotoAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val data = ArrayList<Pair<String?, String?>>()

    var onCloseClickListener: OnCloseClickListener? = null

    var onCameraClickListener: OnCameraClickListener? = null

    fun addData(pair: Pair<String?, String?>) {
        data.add(pair)
        // The new thumbnail lands just before the footer, which moves one slot to the right.
        notifyItemInserted(data.size - 1)
    }

    fun getData(): ArrayList<Pair<String?, String?>> = data

    fun removeData(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    /**
     * The extra slot is the footer, so an empty list still shows the add tile.
     */
    override fun getItemCount(): Int = data.size + 1

    /**
     * Type 0 is a thumbnail and 1 is the footer; e.g. with 2 photos, positions 0 and 1 are
     * thumbnails and position 2 is the footer.
     */
    override fun getItemViewType(position: Int): Int = if (position < data.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            if (viewType == 0) ViewHolder(parent.inflate(R.layout.item_recyclerview_photo)) else FooterViewHolder(parent.inflate(R.layout.item_recyclerview_photo))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no binding, since their look is set once at creation.
        if (holder is ViewHolder) {
            holder.itemView.apply {
                ivPic.loadUrl(data[position].second)
            }
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val padding = DensityHelper.dip2px(itemView.context, 14f).toInt()
            // Tiles are square, a quarter of the screen width after 14dp is taken from each side.
            // On a 1080px screen at density 3, padding is 42px and size is (1080-84)/4 = 249px.
            val size = (ScreenHelper.getScreenWidth(itemView.context) - padding - padding) / 4
            itemView.layoutParams = ConstraintLayout.LayoutParams(size, size)
            itemView.ivClose.setOnClickListener {
                // adapterPosition is read at click time, so it reflects earlier removals.
                onCloseClickListener?.onClicked(it, adapterPosition)
            }
        }
    }

    inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val padding = DensityHelper.dip2px(itemView.context, 14f).toInt()
            val size = (ScreenHelper.getScreenWidth(itemView.context) - padding - padding) / 4
            itemView.layoutParams = ConstraintLayout.LayoutParams(size, size)
            val padding1 = DensityHelper.dip2px(itemView.context, 1f).toInt()
            // The 1dp inner padding, hidden close icon and add drawable turn the shared photo
            // layout into the add button.
            itemView.ivPic.setPadding(padding1, padding1, padding1, padding1)
            itemView.ivClose.visibility = View.GONE
            itemView.ivPic.setImageResource(R.drawable.ic_add_photo)
            itemView.setOnClickListener {
                onCameraClickListener?.onClicked(it)
            }
        }
    }

    interface OnCloseClickListener {
        fun onClicked(view: View, position: Int)
    }

    interface OnCameraClickListener {
        fun onClicked(view: View)
    }
}
