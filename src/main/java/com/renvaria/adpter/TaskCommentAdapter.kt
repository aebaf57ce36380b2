/*
 * Shows a list of task comments with the author's name and avatar, the comment text and its date,
 * and passes two gestures to listeners the host sets. A tap on the comment text goes to the
 * file-name listener. A long press goes to the delete listener, but only when the comment's userId
 * equals BaseParameters.userId. Both listeners are optional and can be set at any time, because
 * the holders read the fields when an event happens, not when they are created.
 */
package com.renvaria.adpter

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.TaskComment
import com.renvaria.core.parameters.BaseParameters
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl

class TaskCommentAdapter : BaseRecyclerViewAdapter<TaskComment, TaskCommentAdapter.ViewHolder>() {

    private var onDeleteClickListener: OnDeleteClickListener? = null
    private var onFileNameClickListener: OnFileNameClickListener? = null

    fun setOnFileNameClickListener(onFileNameClickListener: OnFileNameClickListener) {
        this.onFileNameClickListener = onFileNameClickListener
    }

    fun setOnDeleteClickListener(onDeleteClickListener: OnDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener
    }

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView) {

        init {
            itemView.findViewById<TextView>(R.id.tvInfo).setOnClickListener {
                // adapterPosition is passed on unchecked here, so for a row that is being removed
                // the listener can receive RecyclerView.NO_POSITION and must check for it itself.
                onFileNameClickListener?.onClicked(it, adapterPosition)
            }
            // Only the author of a comment may delete it
            itemView.setOnLongClickListener {
                val position = adapterPosition
                // A negative position means the holder no longer stands for an adapter row, so the
                // long press is left unconsumed.
                if (position < 0) return@setOnLongClickListener false
                val comment = data[position]
                if (comment?.userId == BaseParameters.userId) {
                    onDeleteClickListener?.onClicked(it, position)
                    return@setOnLongClickListener true
                }
                // Returning false for other users' comments leaves the long press unconsumed, so
                // no delete action starts.
                return@setOnLongClickListener false
            }
        }

    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val comment = data[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.tvUser).text = comment?.user?.name
            findViewById<TextView>(R.id.tvInfo).text = comment?.content
            findViewById<TextView>(R.id.tvDate).text = comment?.updateDateFormate
            findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(comment?.user?.avatar, R.drawable.shape_circle_bg)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(parent.inflate(R.layout.item_recyclerview_task_comment))
    }

    override fun areItemsTheSame(oldItem: TaskComment?, newItem: TaskComment?): Boolean {
        return oldItem?.id == newItem?.id
    }

    /**
     * Rows are matched by id and count as changed only when updateDate differs, so an edit that
     * keeps the same updateDate is not seen as a content change.
     */
    override fun areContentsTheSame(oldItem: TaskComment?, newItem: TaskComment?): Boolean {
        return oldItem?.updateDate == newItem?.updateDate
    }

    interface OnFileNameClickListener {
        fun onClicked(view: View, position: Int)
    }

    interface OnDeleteClickListener {
        fun onClicked(view: View, position: Int)
    }
}
