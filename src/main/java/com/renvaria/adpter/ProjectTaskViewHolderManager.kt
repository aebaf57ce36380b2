/*
 * Binds one Task into a task list row: title, due date followed by status text, assignee avatar,
 * subtask progress, a border coloured by status, a faded and struck-through look for finished
 * tasks, and a three-star priority. Each branch sets every state of its view, so a recycled row
 * never keeps the look of the task it showed before. The title's default colours are captured on
 * the first bind and kept in this manager, so the finished-task colour can be undone on later
 * binds.
 */
package com.renvaria.adpter

import android.content.res.ColorStateList
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.view.View

import com.freelib.multiitem.adapter.holder.BaseViewHolder
import com.freelib.multiitem.adapter.holder.BaseViewHolderManager
import com.renvaria.R
import com.renvaria.core.entity.Task

import kotlinx.android.synthetic.main.item_recyclerview_task.view.*

import org.norridor.common.kxt.loadUrl

class ProjectTaskViewHolderManager(
    private val showProject: Boolean = false
) : BaseViewHolderManager<Task>() {

	/**
	 * Shared by every row this manager binds, and null until the first title is bound.
	 */
	private var titleColors: ColorStateList? = null

	override fun getItemLayoutId(): Int = R.layout.item_recyclerview_task

	override fun onBindViewHolder(holder: BaseViewHolder, data: Task) {
		val itemView = holder.itemView
		itemView.tvTitle.text = data.title
		itemView.tvDate.run {
			text = data.getDateDueFormat()
			append(data.getStatusCharSequence())
		}

		// Visibility is set in both branches because a recycled row may still hide or show the
		// avatar from its previous task.
		if (null == data.userId) {
			itemView.ivAvatar.visibility = View.GONE
		} else {
			itemView.ivAvatar.visibility = View.VISIBLE
			itemView.ivAvatar.loadUrl(data.avatar, R.drawable.shape_circle_bg)
		}

		// Blank when the count is null or zero; 2 of 5 subtasks done shows "(2/5)".
		itemView.tvChildrenTask.text = if (data.subTaskNum != null) {
			if (data.subTaskNum!=0)  "(" + data.subTaskCompleteNum + "/" + data.subTaskNum + ")" else null
		} else null

		// 状态 1已完成、3已逾期、4未完成
		itemView.clContainer.run {
			background = when (data.getStatusType()) {
				3 -> {
					ContextCompat.getDrawable(itemView.context, R.drawable.bg_white_bound_red_10dp)
				}
				4 -> {
					ContextCompat.getDrawable(itemView.context, R.drawable.bg_white_bound_yellow_10dp)
				}
				else -> {
					ContextCompat.getDrawable(itemView.context, R.drawable.bg_white_bound_gray_10dp)
				}
			}
		}

		val finish = data.getStatusType() == 1

		itemView.clContainer.alpha = if (finish) 0.53f else 1f
		itemView.tvTitle.apply {
			// Must be captured before any setTextColor call below, or the default colours would be
			// lost.
			if (titleColors == null) titleColors = textColors
			// Assigning the flags replaces them, so an unfinished task drops a strike-through left
			// over from a recycled row.
			paint.flags =
				if (finish) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
				else Paint.ANTI_ALIAS_FLAG
			if (finish) {
				itemView.tvTitle.setTextColor(ContextCompat.getColor(itemView.context, R.color.Color_LibBase_404040))
			} else {
				itemView.tvTitle.setTextColor(titleColors)
			}
		}

		//优先级别
		if (data.priority != null) {
			// Each star fills when priority exceeds its index: priority 2 fills ivStar1 and
			// ivStar2 and leaves ivStar3 empty.
			itemView.ivStar3.setImageResource(
				if (data.priority!!.toInt() > 2) R.drawable.ic_star_yellow
				else R.drawable.ic_star_yellow_empty
			)
			itemView.ivStar2.setImageResource(
				if (data.priority!!.toInt() > 1) R.drawable.ic_star_yellow
				else R.drawable.ic_star_yellow_empty
			)
			itemView.ivStar1.setImageResource(
				if (data.priority!!.toInt() > 0) R.drawable.ic_star_yellow
				else R.drawable.ic_star_yellow_empty
			)
		} else {
			itemView.ivStar3.setImageResource(R.drawable.ic_star_yellow_empty)
			itemView.ivStar2.setImageResource(R.drawable.ic_star_yellow_empty)
			itemView.ivStar1.setImageResource(R.drawable.ic_star_yellow_empty)
		}
	}

}
