/*
 * Shows child tasks as rows with a checkbox, a title and the assignee's avatar, and keeps each
 * task's status in step with its checkbox. Binding derives the checkbox state and the
 * strike-through from status (1 means done). The holder's checked-change listener writes the
 * toggled state back into data and restyles the title. The click listener hands the checkbox and
 * its position to the registered OnCheckBoxClickListener.
 */
package com.renvaria.adpter

import android.graphics.Paint.STRIKE_THRU_TEXT_FLAG
import android.support.v7.widget.RecyclerView.NO_POSITION
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import com.renvaria.R
import com.renvaria.core.entity.ChildTask
import kotlinx.android.synthetic.main.item_recycler_child_task.view.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class ChildTaskAdapter : BaseRecyclerViewAdapter<ChildTask, ChildTaskAdapter.ViewHolder>() {

    private var onCheckBoxClickListener: OnCheckBoxClickListener? = null

    fun setOnCheckBoxClickListener(onCheckBoxClickListener: OnCheckBoxClickListener) {
        this.onCheckBoxClickListener = onCheckBoxClickListener
    }

    /**
     * Rows are matched by id; two null tasks, or two tasks with null ids, count as the same item.
     */
    override fun areItemsTheSame(oldItem: ChildTask?, newItem: ChildTask?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Only updateDate is compared, so a task whose other fields change without a new updateDate is
     * not rebound.
     */
    override fun areContentsTheSame(oldItem: ChildTask?, newItem: ChildTask?): Boolean {
        return oldItem?.updateDate == newItem?.updateDate
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recycler_child_task))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val childTask = data[position]
        holder.itemView.apply {
            val isChecked = childTask.status == 1
            // Setting isChecked also fires the holder's checked-change listener whenever the
            // recycled checkbox's previous state differs.
            checkbox.isChecked = isChecked

            tvTitle.text = childTask.title
            tvTitle.paint.run {
                isAntiAlias = true
                // The flag is cleared as well as set because holders are recycled, so a row reused
                // from a done task would otherwise stay struck through.
                tvTitle.paintFlags = if (isChecked) tvTitle.paintFlags or STRIKE_THRU_TEXT_FLAG else tvTitle.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
            }

            ivAvatar.loadUrl(childTask.user?.avatar, R.drawable.shape_circle_bg)
        }
    }

    interface OnCheckBoxClickListener {
        fun onClicked(compoundButton: CompoundButton, position: Int)
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {
        init {
            itemView.checkbox.setOnCheckedChangeListener { _, isChecked ->
                if (adapterPosition != NO_POSITION) {
                    data[adapterPosition].status = if (isChecked) 1 else 0
                    itemView.tvTitle.paintFlags = if (isChecked) itemView.tvTitle.paintFlags or STRIKE_THRU_TEXT_FLAG else itemView.tvTitle.paintFlags and STRIKE_THRU_TEXT_FLAG.inv()
                    itemView.tvTitle.invalidate()
                }
            }
            //抗锯齿
            itemView.tvTitle.paint.isAntiAlias = true

            itemView.checkbox.setOnClickListener {
                if (adapterPosition != NO_POSITION) {
                    onCheckBoxClickListener?.onClicked(itemView.checkbox, adapterPosition)
                }
            }
        }
    }
}
