/*
 * Declares the view and presenter pair for filling in an application: the presenter works out a
 * duration and submits the form, then reports back through the view's result and completion
 * callbacks.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.ApplicationCreation

interface ApplicationDetailsContract {

    interface View {
        fun onRefreshDurtionSuccess(time: Float?)
        fun onNetRequestComplete()
        fun onCreateApplicationSuccess(applicationCreation: ApplicationCreation)
    }

    interface Presenter {
        //刷新时长
        fun refreshDurtion(startTime: String, endTime: String, type: Int)

        //创建审批
        fun createApplication(content: String, formMap: HashMap<Int, Pair<Int, String>>, enclosureIds: ArrayList<Long>, approverUserIds: List<String>, copyUserIds: List<String>?, templateId: Int?)
    }
}
