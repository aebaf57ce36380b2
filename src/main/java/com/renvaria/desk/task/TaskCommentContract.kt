/*
 * Pairs the task comment screen with its presenter. The position passed to deleteComment comes
 * back unchanged in onDeleteCommentSuccess, so the view can use it as a key.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.TaskComment
import com.renvaria.core.entity.TaskCommentsRequest

interface TaskCommentContract {

    interface View {

        fun onGetCommentSuccess(taskCommentsRequest: TaskCommentsRequest)

        fun onSendTaskCommentSuccess(taskComment: TaskComment?)

        fun onDeleteCommentSuccess(position: Int)

    }

    interface Presenter {

        fun sendTaskComment(content: String)

        fun getTaskComment(taskId: Long)

        fun deleteComment(commentId: Long?, position: Int)

    }
}
