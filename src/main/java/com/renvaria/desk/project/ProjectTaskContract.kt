package com.renvaria.desk.project

import com.renvaria.adpter.ProjectTaskRecyclerViewManager
import com.renvaria.core.entity.PanelTask
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskPanelListRequest
import com.renvaria.core.entity.TaskPanelRequest

import java.util.ArrayList

/**
 * 描述 : 项目更多主界面Contract
 */
interface ProjectTaskContract {

    /**
     * onDragTaskFailure carries both position pairs and the original task, so the view has what it
     * needs to put the item back.
     */
    interface View {

        fun onGetTaskPanelDataSuccess(taskPanelListRequest: TaskPanelListRequest)
        /**
         * message is nullable. code is the only value always given.
         */
        fun onGetTaskPanelDataFailure(code: Int, message: String?)
        fun onLoadMoreTaskPanelDataSuccess(taskPanelListRequest: TaskPanelListRequest)

        /**
         * 刷新成功
         *
         * @param panelTask 面板任务数据
         * @param projectRecyclerViewDataManager recyclerView数据管理类
         */
        fun onRefreshPanelDataSuccess(panelTask: PanelTask, projectRecyclerViewDataManager: ProjectTaskRecyclerViewManager)

        /**
         * 加载更多成功
         *
         * @param projectRecyclerViewDataManager recyclerView数据管理类
         */
        fun onLoadMorePanelDataSuccess(panelTask: PanelTask, projectRecyclerViewDataManager: ProjectTaskRecyclerViewManager)

        /**
         * 拖拽任务失败
         *
         * @param originalRecyclerPosition 原始的RecyclerView adapterPosition
         * @param originalItemPosition     原始的item position
         * @param newRecyclerPosition      新的RecyclerView adapterPosition
         * @param newItemPosition          新的item position
         * @param projectTask                原始数据
         */
        fun onDragTaskFailure(originalRecyclerPosition: Int, originalItemPosition: Int,
                              newRecyclerPosition: Int, newItemPosition: Int, projectTask: Task)

        /**
         * The TaskPanelRequest is the server's reply to addPanel, not the name that was sent.
         */
        fun onAddPanelSuccess(panelRequest: TaskPanelRequest)
        fun onSetPanelLabelNameSuccess(position: Int)
        fun onDeletePanelSuccess(adapterPosition: Int)

    }

    interface Presenter {

        /**
         * page defaults to 1. Kotlin overrides inherit this default and cannot declare their own.
         */
        fun getTaskPanelData(projectId: Long?, page: Int = 1)
        /**
         * refresh and loadMore are keyed only by projectId, so paging state is kept by the
         * implementation.
         */
        fun refreshTaskPanelData(projectId: Long?)
        fun loadMoreTaskPanelData(projectId: Long?)

        /**
         * 刷新数据
         *
         * @param subpanelId                     频道id
         * @param projectTaskRecyclerViewManager recyclerView数据管理类
         */
        fun refreshPanelData(subpanelId: Long?, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager)

        /**
         * 加载更多数据
         *
         * @param subpanelId                     频道id
         * @param projectTaskRecyclerViewManager recyclerView数据管理类
         */
        fun loadMorePanelData(subpanelId: Long?, projectTaskRecyclerViewManager: ProjectTaskRecyclerViewManager)

        /**
         * 拖拽任务
         *
         * @param panelId               频道id
         * @param taskId                任务id
         * @param ids                   任务id列表
         * @param fromRecyclerPosition  原始频道的RecyclerView Position
         * @param fromAdapterPosition   原始item在Adapter中的Position
         * @param toRecyclerPosition    目标频道的RecyclerView Position
         * @param toAdapterPosition     目标item在Adapter中的Position
         * @param dragTask              被托的任务
         */
        fun dragTask(panelId: Long?, taskId: Long?, ids: ArrayList<Long?>?,
                     fromRecyclerPosition: Int, fromAdapterPosition: Int, toRecyclerPosition: Int,
                     toAdapterPosition: Int, dragTask: Task)
        fun addPanel(panel: String, projectId: Long?)
        /**
         * position and manager let the view update one panel's label in place instead of reloading
         * every panel.
         */
        fun setPanelName(panelId: Long?, labelName: String, position: Int, manager: ProjectTaskRecyclerViewManager)
        fun deletePanel(subpanelId: Long?, adapterPosition: Int)
        /**
         * Panels are identified by id, not by position, unlike dragTask.
         */
        fun dragPanel(projectId: Long?, fromPanelId: Long?, toPanelId: Long?)
    }
}
