package com.renvaria.module_attendance

import com.renvaria.core.model.AttendanceSettingModel

interface AttendanceSettingContract {

    interface View{
        fun onGetAttendanceClassesSuccess(attendanceSettings:MutableList<AttendanceSettingModel>)
        fun onDeleteClassSuccess(classId:Long?)
    }

    interface Presenter{

        fun getAttendanceClasses()
        /**
         * classId is handed back to the view, which removes that shift's row once deletion succeeds.
         */
        fun deleteClass(classId:Long?)

    }

}
