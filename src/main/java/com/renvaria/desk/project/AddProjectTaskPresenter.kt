/*
 * Packs the add-task fields into a JSON request body, sends it through the network Service and
 * passes the created task to the view. Only success is handled here; other outcomes go to
 * BaseNetworkObserver's own handling.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.OperateTask
import com.renvaria.core.model.AddProjectTaskModel
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AddProjectTaskPresenter(private val view: AddProjectTaskContract.View) : AddProjectTaskContract.Presenter {
    override fun addTask(projectId: Long, panelId: Long, title: String, description: String, assigneeId: Long, priority: Int, startTime: Long?, deadline: Long?) {
        // The model takes its arguments in a different order than addTask, so changes must follow
        // its constructor.
        val body = RequestBodyHelper.createJsonBody(AddProjectTaskModel(title, projectId, panelId, description, priority, assigneeId, deadline, startTime))
        Net.getService(Service::class.java)
                .addTask(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<OperateTask>() {
                    override fun onSuccess(t: OperateTask) {
                        view.onAddTaskSuccess(t)
                    }
                })
    }
}
