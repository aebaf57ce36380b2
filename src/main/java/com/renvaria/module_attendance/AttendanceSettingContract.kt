package com.renvaria.module_attendance

import com.renvaria.core.model.AttendanceSettingModel

interface AttendanceSettingContract {

    interface View{
        fun onGetAttendanceClassesSuccess(attendanceSettings:MutableList<AttendanceSettingModel>)
        fun onDeleteClassSuccess(position:Int)
    }

    interface Presenter{

        fun getAttendanceClasses()
        /**
         * position is the list row the view removes once deletion succeeds.
         */
        fun deleteClass(classId:Long?,position: Int)

    }

}
