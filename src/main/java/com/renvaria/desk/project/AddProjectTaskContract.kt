/*
 * Links the add-task screen, which receives the created task, to the presenter that submits the
 * entered fields.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.OperateTask

interface AddProjectTaskContract {
    interface View {
        fun onAddTaskSuccess(operateTask: OperateTask)
    }

    interface Presenter {
        fun addTask(projectId: Long, panelId: Long, title: String, description: String, assigneeId: Long, priority: Int, startTime: Long?, deadline: Long?)
    }
}
