/*
 * Runs the task comment network calls and passes each successful result to the view. Each call
 * goes through the Service interface, with RxSchedulersHelper.network() applied before
 * subscribing. Only onSuccess is overridden, so on failure the view hears nothing beyond what
 * BaseNetworkObserver does itself.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.TaskCommentRequest
import com.renvaria.core.entity.TaskCommentsRequest
import com.renvaria.core.model.SendTaskCommentModel
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskCommentPresenter(private val view: TaskCommentContract.View) : TaskCommentContract.Presenter {

    /**
     * Set by getTaskComment and read by sendTaskComment, so comments are posted with task id 0
     * until the list has been requested.
     */
    private var taskId: Long = 0

    override fun sendTaskComment(content: String) {
        val body = RequestBodyHelper.createJsonBody(SendTaskCommentModel(taskId, content))
        Net.getService(Service::class.java)
                .sendTaskComment(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskCommentRequest>() {
                    override fun onSuccess(t: TaskCommentRequest) {
                        view.onSendTaskCommentSuccess(t.data)
                    }
                })
    }

    override fun getTaskComment(taskId: Long) {
        this.taskId = taskId
        Net.getService(Service::class.java)
                .getTaskComments(taskId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskCommentsRequest>() {
                    override fun onSuccess(t: TaskCommentsRequest) {
                        view.onGetCommentSuccess(t)
                    }
                })
    }

    override fun deleteComment(commentId: Long?, position: Int) {
        Net.getService(Service::class.java)
                .deleteComment(commentId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        // The position is not used here; it only returns to the view so the view
                        // can match this response to its pending delete.
                        view.onDeleteCommentSuccess(position)
                    }
                })
    }

}
