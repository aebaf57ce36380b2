/*
 * Connects the task moments screen to its presenter: the presenter loads, refreshes and pages
 * entries, and the view receives pages.
 */
package com.renvaria.desk.project

import com.renvaria.core.response.TaskDynamicResponse

interface TaskDynamicContract {
    interface View {
        fun onGetDynamicSuccess(dynamic: TaskDynamicResponse)
        fun onLoadMoreDynamicSuccess(dynamic: TaskDynamicResponse)
    }

    interface Presenter {
        fun getTaskDynamic(taskId: Long?)

        fun loadMore()

        fun refresh()
    }
}
