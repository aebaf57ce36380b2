/*
 * Declares the desk task screen's contract. The presenter loads personal or team task data,
 * refreshes or pages panel lists, and moves a dragged task. The view receives each result.
 */
package com.renvaria.desk.project

import com.renvaria.adpter.DeskTaskRecyclerViewManager
import com.renvaria.core.entity.DeskTask
import com.renvaria.core.entity.DeskTaskList
import com.renvaria.core.entity.Task

interface DeskTaskContract {

    interface View {

        fun onGetTaskDataSuccess(deskTask: DeskTask, companyId: Long?)
        /**
         * The manager passed to refreshPanelData or loadMorePanelData is handed back here, tying
         * the data to its panel.
         */
        fun onRefreshPanelDataSuccess(data: DeskTaskList, deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager)
        fun onLoadMorePanelDataSuccess(data: DeskTaskList, deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager)
        /**
         * Carries both the original and the new list and item positions plus the task, enough to
         * put the card back where it was.
         */
        fun onDragTaskFailure(originalRecyclerPosition: Int, originalItemPosition: Int, newRecyclerPosition: Int, newItemPosition: Int, task: Task)
    }

    interface Presenter {

        fun getPersonalTaskData()
        fun getTeamTaskData()
        fun refreshPanelData(deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager)
        fun loadMorePanelData(deskTaskRecyclerViewManager: DeskTaskRecyclerViewManager)
        /**
         * Takes the target status, the task id, an id list and the same positions and task that
         * onDragTaskFailure reports back.
         */
        fun dragTask(status: Int?, taskId: Long?, ids: ArrayList<Long?>?, originalRecyclerPosition: Int, originalItemPosition: Int, newRecyclerPosition: Int, newItemPosition: Int, task: Task)
    }
}
