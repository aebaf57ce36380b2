/*
 * Loads a task's activity feed one page at a time and hands each page to the view. The task id is
 * stored once and reused by every later refresh and load-more call. Page 1 goes to the view's
 * first-load callback and any other page to its load-more callback.
 */
package com.renvaria.desk.project

import com.renvaria.core.response.TaskDynamicResponse
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskDynamicPresenter(private val view: TaskDynamicContract.View) : TaskDynamicContract.Presenter {

    private var taskId: Long? = null

    private var page = 1

    override fun getTaskDynamic(taskId: Long?) {
        this.taskId = taskId
        getTaskDynamic()
    }

    override fun refresh() {
        getTaskDynamic()
    }

    override fun loadMore() {
        getTaskDynamic(page + 1)
    }

    private fun getTaskDynamic(page: Int = 1) {
        Net.getService(Service::class.java).getTaskDynamic(taskId, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskDynamicResponse>() {

                    override fun onSuccess(t: TaskDynamicResponse) {
                        if (page != 1) {
                            view.onLoadMoreDynamicSuccess(t)
                        } else {
                            view.onGetDynamicSuccess(t)
                        }
                       // The stored page advances only here, after a successful response, so a
                       // failed load-more asks for the same page again next time. For example,
                       // after pages 1 and 2 load, loadMore requests 3; a refresh requests 1 and
                       // resets the counter.
                       this@TaskDynamicPresenter.page=page
                    }
                })

    }

}
