/*
 * Defines both sides of the task details screen: the presenter takes requests to load or change a
 * task and its related data, and the view receives each result. Each Presenter method has a
 * matching success callback on View, and no failure callbacks are declared.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.Enclosure
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.TaskComment
import com.renvaria.core.entity.TaskDetails
import com.renvaria.core.entity.User
import com.renvaria.core.response.ChildTaskAddingResponse
import com.renvaria.core.response.ChildTaskListResponse

import java.util.ArrayList

class TaskDetailsContract {

    interface View {
        fun onGetTaskDetailsSuccess(taskDetails: TaskDetails)

        fun onGetProjectMembersSuccess(members: ArrayList<User>?)

        fun onGetChildTasksSuccess(childTaskResponse: ChildTaskListResponse)

        fun onGetEnclosureSuccess(enclosureList: ArrayList<Enclosure>?)

        fun onGetDiscussSuccess(taskCommentList: List<TaskComment>?)

        fun onAddingChildTaskSuccess(childTaskAddingResponse: ChildTaskAddingResponse)

        /**
         * All four modify calls and the enable switch report back with an OperateTask.
         */
        fun onModifyTaskAssigneeSuccess(operateTask: OperateTask)

        fun onModifyTaskTitleSuccess(operateTask: OperateTask)

        fun onModifyTaskDescriptionSuccess(operateTask: OperateTask)

        fun onModifyTaskDeadlineSuccess(operateTask: OperateTask)

        fun onSwitchTaskEnabledSuccess(operateTask: OperateTask)
    }

    /**
     * getChildTask, addChildTask, modifyTaskTitle, modifyTaskDescription and switchTaskEnabled
     * take no task id, so an implementation must already hold the task it works on.
     */
    interface Presenter {
        // 获取任务详情
        fun getTaskDetails(taskId: Long?)

        // 获取项目成员
        fun getProjectMembers(projectId: Long?)

        // 获取子任务列表
        fun getChildTask()

        // 获取附件列表
        fun getEnclosure(taskId: Long?)

        // 获取讨论列表
        fun getDiscuss(taskId: Long?)

        // 添加子任务
        fun addChildTask(title: String)

        // 修改分配人
        fun modifyAssignee(assigneeId: Long?)

        // 修改标题
        fun modifyTaskTitle(title: String)

        // 修改描述
        fun modifyTaskDescription(description: String)

        // 修改任务截止时间
        fun modifyTaskDeadline(deadline: Long?)

        // 切换任务启用关闭
        fun switchTaskEnabled()
    }
}
