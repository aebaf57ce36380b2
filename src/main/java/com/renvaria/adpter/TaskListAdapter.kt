/*
 * Binds task cards: a title, a due date followed by a status text, the assignee's avatar, subtask
 * progress, a border color and fading chosen by status type, and a row of three priority stars.
 * Each view property that varies between tasks is set on every bind, in both branches, because
 * holders are reused and a value left from an earlier task would otherwise stay visible. Tasks
 * match by id and count as changed only when updateDate differs.
 */
package com.renvaria.adpter

import android.graphics.Paint
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.renvaria.R
import com.renvaria.core.entity.Task
import de.hdodenhof.circleimageview.CircleImageView
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.kxt.inflate
import org.norridor.common.kxt.loadUrl
import org.norridor.common.view.NoSpaceTextView

class TaskListAdapter : BaseRecyclerViewAdapter<Task, TaskListAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : BaseViewHolder(itemView)


    override fun areItemsTheSame(oldItem: Task?, newItem: Task?) = oldItem?.id == newItem?.id

    override fun areContentsTheSame(oldItem: Task?, newItem: Task?) = oldItem?.updateDate == newItem?.updateDate

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_recyclerview_task))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val bean = data[position]

        holder.itemView.apply {
            findViewById<TextView>(R.id.tvTitle).text = bean.title
            findViewById<NoSpaceTextView>(R.id.tvDate).text = bean.getDateDueFormat()
            // The status is appended after the due text is set, so both show in one view with the
            // status last.
            findViewById<NoSpaceTextView>(R.id.tvDate).append(bean.getStatusCharSequence())

            // With no assignee the avatar is hidden rather than left blank. The else branch shows
            // it again, for holders reused from a hidden row.
            if (bean.assignee == null) {
                findViewById<CircleImageView>(R.id.ivAvatar).visibility = View.GONE
            } else {
                findViewById<CircleImageView>(R.id.ivAvatar).visibility = View.VISIBLE
                findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(bean.assignee?.avatar)
            }

            // Progress shows as completed over total: 2 done out of 5 gives (2/5). A null or zero
            // total leaves the view empty, so (0/0) never appears.
            findViewById<NoSpaceTextView>(R.id.tvChildrenTask).text = if (bean.subTaskNum == null) {
                null
            } else if (bean.subTaskNum == 0) {
                null
            } else "(${bean.subTaskCompleteNum}/${bean.subTaskNum})"

            // Status type 3 gets the red border, 4 the yellow one, and any other value, including
            // the completed type 1, gets the gray one.
            findViewById<ConstraintLayout>(R.id.clContainer).background = when (bean.getStatusType()) {
                3 -> ContextCompat.getDrawable(context, R.drawable.bg_white_bound_red_10dp)
                4 -> ContextCompat.getDrawable(context, R.drawable.bg_white_bound_yellow_10dp)
                else -> ContextCompat.getDrawable(context, R.drawable.bg_white_bound_gray_10dp)
            }

            // Completed tasks are faded and struck through
            val isCompleted = bean.getStatusType() == 1
            findViewById<ConstraintLayout>(R.id.clContainer).alpha = if (isCompleted) 0.53f else 1.0f
            // Assigning flags replaces all paint flags, so anti-aliasing is set in both cases, and
            // the strike-through is cleared on reused rows.
            findViewById<TextView>(R.id.tvTitle).paint.flags = if (isCompleted) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG

            // A null priority shows three empty stars, the same result as priority 0.
            if (bean.priority == null) {
                findViewById<ImageView>(R.id.ivStar3).setImageResource(R.drawable.ic_star_yellow_empty)
                findViewById<ImageView>(R.id.ivStar2).setImageResource(R.drawable.ic_star_yellow_empty)
                findViewById<ImageView>(R.id.ivStar1).setImageResource(R.drawable.ic_star_yellow_empty)
            } else {
                // Stars fill from ivStar1 upward. Priority 2 fills ivStar1 and ivStar2 and leaves
                // ivStar3 empty. Priority 0 or less leaves all three empty, and any value above 2
                // fills all three.
                findViewById<ImageView>(R.id.ivStar3).setImageResource(if (bean.priority!! > 2) R.drawable.ic_star_yellow else R.drawable.ic_star_yellow_empty)
                findViewById<ImageView>(R.id.ivStar2).setImageResource(if (bean.priority!! > 1) R.drawable.ic_star_yellow else R.drawable.ic_star_yellow_empty)
                findViewById<ImageView>(R.id.ivStar1).setImageResource(if (bean.priority!! > 0) R.drawable.ic_star_yellow else R.drawable.ic_star_yellow_empty)
            }
        }

    }
}
