/*
 * Contract for the class settings screen: the presenter loads, commits, deletes and toggles
 * attendance for a class, reporting results to the View.
 */
package com.renvaria.module_attendance

import com.renvaria.core.model.AttendanceSettingModel

interface ClassSettingContract {
    interface View{
        fun onGetClassDetailSuccess(attendanceSettingModel: AttendanceSettingModel)

        fun onCommitClassSuccess(attendanceSettingModel: AttendanceSettingModel)

        fun onDeleteClassSuccess()

        /**
         * The presenter calls this only after a commit request completes.
         */
        fun onNetRequestComplete()
    }

    interface Presenter{
        fun getClassDetail(classId: Long?)
        fun commitClass(attendanceSettingModel: AttendanceSettingModel)
        fun modifyAttendanceStatus(classId: Long?, status: Boolean)
        fun deleteClass(classId: Long?)
    }
}
