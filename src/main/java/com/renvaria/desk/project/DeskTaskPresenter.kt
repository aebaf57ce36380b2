/*
 * Sends desk task requests through the network service and passes the results to the view. A drag
 * posts a JSON body, and only a failure reaches the view, together with both the old and the new
 * positions and the task. Panel paging keeps its page number on the DeskTaskRecyclerViewManager
 * itself. Refresh asks for page 1 and load-more asks for the stored page plus one. The page is set
 * before the request and restored if it fails. Team and personal task lists differ only in whether
 * a company id is sent.
 */
package com.renvaria.desk.project

import com.renvaria.adpter.DeskTaskRecyclerViewManager
import com.renvaria.core.entity.DeskPanelTask
import com.renvaria.core.entity.DeskTask
import com.renvaria.core.entity.Task
import com.renvaria.core.model.DragTaskModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class DeskTaskPresenter(private val view: DeskTaskContract.View) : DeskTaskContract.Presenter {
    override fun dragTask(status: Int?, taskId: Long?, ids: ArrayList<Long?>?, originalRecyclerPosition: Int, originalItemPosition: Int, newRecyclerPosition: Int, newItemPosition: Int, task: Task) {
        // The status is widened to Long to fit DragTaskModel, and a null status stays null.
        val body = RequestBodyHelper.createJsonBody(DragTaskModel(status?.toLong(), taskId, ids))
        Net.getService(Service::class.java)
                .dragDeskTask(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        // The view gets the positions before and after the move plus the task. A
                        // successful drag calls nothing on the view.
                        view.onDragTaskFailure(originalRecyclerPosition, originalItemPosition, newRecyclerPosition, newItemPosition, task)
                    }
                    override fun onSuccess(t: BaseNetworkRequest) {}
                })
    }

    override fun refreshPanelData(deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager) {
        getTasksByPage(deskTaskRecyclerViewManager)
    }

    override fun loadMorePanelData(deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager) {
        getTasksByPage(deskTaskRecyclerViewManager, deskTaskRecyclerViewManager.page + 1)
    }

    override fun getTeamTaskData() {
        getTaskData(BaseParameters.companyId)
    }

    override fun getPersonalTaskData() {
        getTaskData()
    }

    /**
     * A page of 1, the default, counts as a refresh. Any higher page is reported as load-more.
     */
    private fun getTasksByPage(deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager, page: Int = 1) {
        val previousPage = deskTaskRecyclerViewManager.page
        // The page is written before the response arrives, so a second loadMorePanelData issued
        // while this one is pending computes from the new value.
        deskTaskRecyclerViewManager.page = page
        Net.getService(Service::class.java)
                .getDeskTasksByPage(deskTaskRecyclerViewManager.companyId, deskTaskRecyclerViewManager.type, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<DeskPanelTask>() {
                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        // The old page is restored only if no later call has changed it. For
                        // example, a failed page-2 request resets the page to 1, unless a refresh
                        // has meanwhile set its own value.
                        if (deskTaskRecyclerViewManager.page == page) {
                            deskTaskRecyclerViewManager.page = previousPage
                        }
                    }

                    override fun onSuccess(t: DeskPanelTask) {
                        if (page == 1) {
                            view.onRefreshPanelDataSuccess(t.data, deskTaskRecyclerViewManager)
                        } else {
                            view.onLoadMorePanelDataSuccess(t.data, deskTaskRecyclerViewManager)
                        }
                    }
                })
    }

    /**
     * A null companyId is used for personal tasks and BaseParameters.companyId for team tasks. The
     * same value is passed back to onGetTaskDataSuccess. Failures go only to BaseNetworkObserver's
     * default onFailure.
     */
    private fun getTaskData(companyId: Long? = null) {
        Net.getService(Service::class.java)
                .getDeskTasks(companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<DeskTask>() {
                    override fun onSuccess(t: DeskTask) {
                        view.onGetTaskDataSuccess(t, companyId)
                    }
                })
    }
}
