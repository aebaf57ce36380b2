/*
 * Presenter for a project board that turns each board action (paging the panel list, paging tasks
 * inside one panel, dragging tasks and panels, and adding, deleting and renaming panels) into a
 * network call and passes the result to the view. Every call goes through Net.getService(Service)
 * with RxSchedulersHelper.network(), and a BaseNetworkObserver routes its outcome to the matching
 * view callback. Paging state lives in two places: the presenter's page field for the panel list,
 * and each ProjectTaskRecyclerViewManager's own page for the tasks in that panel. A failed
 * load-more rolls a page back only if no later request has changed it since.
 */
package com.renvaria.desk.project

import com.renvaria.adpter.ProjectTaskRecyclerViewManager
import com.renvaria.core.entity.PanelTask
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskPanelListRequest
import com.renvaria.core.entity.TaskPanelRequest
import com.renvaria.core.model.AddPanelModel
import com.renvaria.core.model.DragTaskModel
import com.renvaria.core.service.Service

import okhttp3.RequestBody

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * 项目看板 Presenter。
 */
class ProjectTaskPresenter(private val view: ProjectTaskContract.View) : ProjectTaskContract.Presenter {

    /**
     * Page of the panel list last requested: set to 1 by refresh, raised by load-more and lowered
     * by a failed load-more.
     */
    var page = 1

    override fun refreshTaskPanelData(projectId: Long?) {
        page = 1
        // The page argument comes from the default declared on the contract's getTaskPanelData,
        // because an override cannot declare its own default.
        getTaskPanelData(projectId)
    }

    override fun loadMoreTaskPanelData(projectId: Long?) {
        // The page is raised before the request is sent and is lowered again if it fails.
        page += 1
        getTaskPanelData(projectId, page)
    }

    override fun dragTask(panelId: Long?, taskId: Long?, ids: ArrayList<Long?>?, originalRecyclerPosition: Int, originalItemPosition: Int, newRecyclerPosition: Int, newItemPosition: Int, task: Task) {
        // Nothing happens on success; on failure both the original and the new positions, plus the
        // task, go to onDragTaskFailure.
        val body: RequestBody = RequestBodyHelper.createJsonBody(DragTaskModel(panelId, taskId, ids))
        Net.getService(Service::class.java).dragProjectTask(body).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {/* do nothing */
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        view.onDragTaskFailure(originalRecyclerPosition, originalItemPosition, newRecyclerPosition, newItemPosition, task)
                    }
                })
    }

    override fun refreshPanelData(panelId: Long?, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager) {
        getPanelTasks(panelId, projectTaskRecyclerViewManager)
    }

    override fun loadMorePanelData(panelId: Long?, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager) {
        // The next page is taken from the manager, so a manager at page 2 requests page 3.
        getPanelTasks(panelId, projectTaskRecyclerViewManager, projectTaskRecyclerViewManager.getPage() + 1)
    }

    private fun getPanelTasks(panelId: Long?, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager, page: Int = 1) {
        // The page is stored before the request, so a second load-more fired before this one
        // finishes counts on from the new value.
        projectTaskRecyclerViewManager.setPage(page)
        Net.getService(Service::class.java).getPanelTasks(panelId, page).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<PanelTask>() {
                    override fun onSuccess(t: PanelTask) {
                        // Page 1 means a refresh, so it replaces the panel's tasks; any other page
                        // is reported as load-more.
                        if (page == 1) {
                            view.onRefreshPanelDataSuccess(t, projectTaskRecyclerViewManager)
                        } else {
                            view.onLoadMorePanelDataSuccess(t, projectTaskRecyclerViewManager)
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        // The page is rolled back only while the manager still holds this page: if
                        // a refresh set it to 1 before a request for page 3 failed, 1 != 3 and it
                        // stays 1. A failed page 1 changes nothing, and the view is not told here.
                        if (page > 1 && projectTaskRecyclerViewManager.getPage() == page) {
                            projectTaskRecyclerViewManager.setPage(page - 1)
                        }
                    }
                })
    }

    override fun getTaskPanelData(projectId: Long?, page: Int) {
        Net.getService(Service::class.java).getTaskPanelData(projectId, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskPanelListRequest>() {
                    override fun onSuccess(t: TaskPanelListRequest) {
                        if (page == 1) {
                            view.onGetTaskPanelDataSuccess(t)
                        } else {
                            view.onLoadMoreTaskPanelDataSuccess(t)
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        // Same rule for the panel list: page 4 fails while the field is still 4,
                        // so it goes back to 3. Unlike panel tasks, the view hears of every
                        // failure.
                        if (page > 1 && this@ProjectTaskPresenter.page == page) {
                            this@ProjectTaskPresenter.page = page - 1
                        }
                        view.onGetTaskPanelDataFailure(code, message)
                    }
                })
    }

    override fun addPanel(panelName: String, projectId: Long?) {
        // Only success reaches the view; failures get just the observer's default handling.
        val body = RequestBodyHelper.createJsonBody(AddPanelModel(panelName, projectId))
        Net.getService(Service::class.java).addPanel(body).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskPanelRequest>() {
                    override fun onSuccess(t: TaskPanelRequest) {
                        view.onAddPanelSuccess(t)
                    }
                })
    }

    override fun deletePanel(panelId: Long?, position: Int) {
        Net.getService(Service::class.java).deletePanel(panelId).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        // The position is passed through unchanged, so it must still point at the
                        // deleted panel when the reply arrives.
                        view.onDeletePanelSuccess(position)
                    }
                })
    }

    override fun setPanelName(panelId: Long?, labelName: String, position: Int, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager) {
        Net.getService(Service::class.java).setPanelName(panelId, labelName).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        // The local name changes only after the server confirms it; if taskPanel
                        // is null, the name is skipped but the view is still notified.
                        projectTaskRecyclerViewManager.taskPanel?.labelName = labelName
                        view.onSetPanelLabelNameSuccess(position)
                    }
                })
    }

    override fun dragPanel(projectId: Long?, locPanelId: Long?, movePanelId: Long?) {
        // The body is a two-element JSON array with the moved panel's id first and the location
        // panel's id second.
        val body = RequestBodyHelper.createJsonBody(listOf(movePanelId, locPanelId))
        Net.getService(Service::class.java).taskPanelsSort(projectId, body).compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) { /*do nothing*/
                    }
                })
    }
}
