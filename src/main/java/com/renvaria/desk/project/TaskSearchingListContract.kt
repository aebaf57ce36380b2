/*
 * Splits the task search screen into a presenter that loads first and next pages, and a view that
 * receives each result.
 */
package com.renvaria.desk.project

import com.renvaria.core.response.TaskListResponse

interface TaskSearchingListContract {
    interface Presenter {
        fun loadData(keyword: String? = null)
        fun loadMoreData()
    }

    interface View {
        fun onGetTaskListSuccess(taskListResponse: TaskListResponse)
        fun onLoadMoreTasksSuccess(taskListResponse: TaskListResponse)
    }
}
