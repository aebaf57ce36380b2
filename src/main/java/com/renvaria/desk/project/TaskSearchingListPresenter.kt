/*
 * Loads a project's matching tasks ten per page and reports them to the view, page 1 as a new list
 * and later pages as additions. keyword and page hold the current search. Each new search
 * increments searchGeneration, so responses from an older search are discarded.
 */
package com.renvaria.desk.project

import com.renvaria.core.response.TaskListResponse

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskSearchingListPresenter(private val view: TaskSearchingListContract.View, private val projectId: Long) : TaskSearchingListContract.Presenter {
    private var keyword: String? = null
    private var page = 1
    private var searchGeneration = 0

    override fun loadData(keyword: String?) {
        this.keyword = keyword
        searchGeneration++
        getTaskList(1)
    }

    override fun loadMoreData() {
        // page only advances in onSuccess, so a failed load-more requests the same page again.
        getTaskList(page + 1)
    }

    private fun getTaskList(targetPage: Int) {
        val requestGeneration = searchGeneration
        Net.getService(com.renvaria.core.service.Service::class.java)
                .searchTasks(projectId, keyword, targetPage, 10)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<TaskListResponse>() {
                    override fun onSuccess(t: TaskListResponse) {
                        if (requestGeneration != searchGeneration) return
                        if (targetPage == 1) {
                            view.onGetTaskListSuccess(t)
                        } else {
                            view.onLoadMoreTasksSuccess(t)
                        }
                        page = targetPage
                    }
                })
    }
}
