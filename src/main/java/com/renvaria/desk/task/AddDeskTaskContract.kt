/*
 * Declares the view/presenter pair for adding a desk task: the presenter loads a company's project
 * list and posts a new task, and the view receives the results and a completion signal.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.ProjectList

interface AddDeskTaskContract {

    interface View {
        fun onGetProcessCompanyProjectListSuccess(projectList: ProjectList)

        fun onAddTaskSuccess(operateTask: OperateTask)

        fun onNetRequestComplete()
    }

    interface Presenter {
        fun initProcessCompanyProjectList(companyId: Long?)

        fun getProcessCompanyProjectList(companyId: Long?)

        fun addTask(
            companyId: Long?,
            projectId: Long?,
            title: String,
            description: String,
            assigneeId: Long?,
            priority: Int,
            deadline: Long?
        )
    }
}
