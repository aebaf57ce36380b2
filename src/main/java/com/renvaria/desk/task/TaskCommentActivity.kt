/*
 * Shows a task's comment thread, lets the user post a comment, and deletes existing comments after
 * a confirmation dialog. onCreate sets up the list and listeners, then asks TaskCommentPresenter
 * for the comments of the task id in the intent. That request also fixes which task new comments
 * are posted to. Deletes are tracked by a key in pendingDeletes instead of a list position, so the
 * row removed on success is the comment that was clicked.
 */
package com.renvaria.desk.task

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R
import com.renvaria.adpter.TaskCommentAdapter
import com.renvaria.core.entity.TaskComment
import com.renvaria.core.entity.TaskCommentsRequest

import kotlinx.android.synthetic.main.activity_task_comment.*

import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.KeyboardUtil
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.widget.RecyclerViewItemDecoration

class TaskCommentActivity : BaseToolbarActivity(), TaskCommentContract.View {

    private val presenter = TaskCommentPresenter(this)

    private val adapter = TaskCommentAdapter()

    /**
     * Comments awaiting a delete response, keyed by the token sent to the presenter. An entry
     * stays here if its delete never succeeds.
     */
    private val pendingDeletes = HashMap<Int, TaskComment?>()

    private var nextDeleteKey = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_comment)
        KeyboardUtil.getInstance().enable(content, this)
        initCenterTitle(getString(R.string.discussion))
        window.decorView.setBackgroundColor(resources.getColor(android.R.color.white))
        setBorderEnable(false)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Transparent 14dp gaps between rows, including above the first row and below the last.
        recyclerView.addItemDecoration(
                RecyclerViewItemDecoration.Builder(this)
                        .thickness(DensityHelper.dip2px(this, 14.0f).toInt())
                        .firstLineVisible(true)
                        .lastLineVisible(true)
                        .color(0)
                        .create()
        )
        ibSend.setOnClickListener {
            etContent.text?.let { content ->
                if (!content.isBlank()) {
                    presenter.sendTaskComment(etContent.text.toString())
                }
            }
        }
        adapter.setOnDeleteClickListener(object : TaskCommentAdapter.OnDeleteClickListener {
            override fun onClicked(view: View, position: Int) {
                // The comment is fixed when clicked; its key is passed back when the delete
                // succeeds to remove that comment's current row.
                val comment = adapter.data[position]
                NotificationHelper.showHintDialog(
                        this@TaskCommentActivity,
                        getString(R.string.del_comment_hint)
                ) {
                    // Each confirmed delete gets a new key, so two deletes in flight never share
                    // one entry.
                    val key = nextDeleteKey++
                    pendingDeletes[key] = comment
                    presenter.deleteComment(comment.id, key)
                }
            }
        })
        presenter.getTaskComment(intent.getLongExtra(TASK_ID_KEY, 0))
    }

    override fun onGetCommentSuccess(taskCommentsRequest: TaskCommentsRequest) {
        adapter.data = taskCommentsRequest.data
    }

    override fun onSendTaskCommentSuccess(taskComment: TaskComment?) {
        adapter.addData(taskComment)
        recyclerView.smoothScrollToPosition(adapter.itemCount)
        // The input is cleared only after the server accepts the comment, so a failed send leaves
        // the text in place.
        etContent.clearText()
    }

    override fun onDeleteCommentSuccess(position: Int) {
        val comment = pendingDeletes.remove(position) ?: return
        // Matches by identity rather than index. If earlier rows were removed in the meantime, for
        // example moving the clicked comment from index 3 to 2, the right row is still removed. A
        // comment no longer in the list is skipped.
        val index = adapter.data.indexOfFirst { it === comment }
        if (index >= 0) adapter.removeData(index)
    }

    override fun onDestroy() {
        KeyboardUtil.getInstance().disable()
        super.onDestroy()
    }

    companion object {

        private const val TASK_ID_KEY = "task_id"

        fun start(context: Context, taskId: Long?) {
            context.startActivity(Intent(context, TaskCommentActivity::class.java).putExtra(TASK_ID_KEY, taskId))
        }

    }

}
