/*
 * Sends task-detail requests through the shared Service and hands each successful reply to the
 * matching TaskDetailsContract.View callback. getTaskDetails stores the task id in a field, and
 * the enable switch, child-task and field-edit calls reuse it later, so it has to run before them.
 * getEnclosure and getDiscuss take their own id instead. Each call builds an Rx chain, applies
 * RxSchedulersHelper.network() and subscribes with a BaseNetworkObserver that overrides only
 * onSuccess, so the view hears only of successful responses.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.ChildTask
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.ProjectRequest
import com.renvaria.core.entity.TaskAssignee
import com.renvaria.core.entity.TaskCommentsRequest
import com.renvaria.core.entity.TaskDeadline
import com.renvaria.core.entity.TaskDescription
import com.renvaria.core.entity.TaskDetails
import com.renvaria.core.entity.TaskTitle
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.ChildTaskAddingResponse
import com.renvaria.core.response.ChildTaskListResponse
import com.renvaria.core.response.EnclosureTaskResponse
import com.renvaria.core.service.Service
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskDetailsPresenter(private val view: TaskDetailsContract.View) : TaskDetailsContract.Presenter {

    /**
     * Only getTaskDetails sets this; until then it is null, and every call that reads it sends
     * null as the task id.
     */
    private var taskId: Long? = null

    override fun getTaskDetails(taskId: Long?) {
        this.taskId = taskId
        Net.getService<Service>().getTaskDetails(taskId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskDetails>() {
                    override fun onSuccess(t: TaskDetails) {
                        view.onGetTaskDetailsSuccess(t)
                    }
                })
    }

    /**
     * Calls setTaskEnabled for the stored taskId and passes the OperateTask reply straight to the
     * view.
     */
    override fun switchTaskEnabled() {
        Net.getService<Service>().setTaskEnabled(taskId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<OperateTask>() {
                    override fun onSuccess(t: OperateTask) {
                        view.onSwitchTaskEnabledSuccess(t)
                    }
                })
    }

    override fun getProjectMembers(projectId: Long?) {
        Net.getService<Service>().getProjectDetails(projectId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ProjectRequest>() {
                    override fun onSuccess(t: ProjectRequest) {
                        // Members come from the project details. filterNotNullTo copies them into
                        // a new ArrayList without null entries, and a null member list reaches the
                        // view as null.
                        view.onGetProjectMembersSuccess(t.data.members?.filterNotNullTo(ArrayList()))
                    }
                })
    }

    override fun addChildTask(title: String) {
        // The new child task is serialized as a JSON body that carries the stored taskId, the
        // given title and BaseParameters.userId.
        Net.getService<Service>().addChildTask(RequestBodyHelper
                .createJsonBody(ChildTask(taskId, title, BaseParameters.userId)))
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ChildTaskAddingResponse>() {
                    override fun onSuccess(t: ChildTaskAddingResponse) {
                        view.onAddingChildTaskSuccess(t)
                    }
                })
    }

    /**
     * The four edit methods differ only in the one-field wrapper sent as the body and in the view
     * callback that receives the OperateTask reply.
     */
    override fun modifyTaskTitle(title: String) {
        modifyTaskDetails(TaskTitle(title)) { view.onModifyTaskTitleSuccess(it) }
    }

    override fun modifyTaskDescription(description: String) {
        modifyTaskDetails(TaskDescription(description)) { view.onModifyTaskDescriptionSuccess(it) }
    }

    override fun modifyAssignee(assigneeId: Long?) {
        modifyTaskDetails(TaskAssignee(assigneeId)) { view.onModifyTaskAssigneeSuccess(it) }
    }

    override fun modifyTaskDeadline(deadline: Long?) {
        modifyTaskDetails(TaskDeadline(deadline)) { view.onModifyTaskDeadlineSuccess(it) }
    }

    /**
     * Shared edit path: it serializes any to JSON, sends it with the stored taskId to
     * modifyTaskDetails and calls method with the reply. A new editable field therefore needs only
     * a wrapper class and a view callback.
     */
    private fun modifyTaskDetails(any: Any, method: (OperateTask) -> Unit) {
        Net.getService<Service>().modifyTaskDetails(taskId, RequestBodyHelper.createJsonBody(any))
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<OperateTask>() {
                    override fun onSuccess(t: OperateTask) {
                        method(t)
                    }
                })
    }

    override fun getChildTask() {
        // Lists the child tasks of the stored taskId, so it follows whichever task getTaskDetails
        // loaded last.
        Net.getService<Service>().getChildTasks(taskId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ChildTaskListResponse>() {
                    override fun onSuccess(t: ChildTaskListResponse) {
                        view.onGetChildTasksSuccess(t)
                    }
                })
    }

    override fun getEnclosure(taskId: Long?) {
        // Uses the taskId argument, not the field, and forwards only the data part of the
        // response.
        Net.getService<Service>().getEnclosure(taskId, 3)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<EnclosureTaskResponse>() {
                    override fun onSuccess(t: EnclosureTaskResponse) {
                        view.onGetEnclosureSuccess(t.data)
                    }
                })
    }

    override fun getDiscuss(taskId: Long?) {
        // Comments are fetched for the taskId argument; the view receives the response's data
        // field rather than the whole response.
        Net.getService<Service>().getTaskComments(taskId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskCommentsRequest>() {
                    override fun onSuccess(t: TaskCommentsRequest) {
                        view.onGetDiscussSuccess(t.data)
                    }
                })
    }
}
