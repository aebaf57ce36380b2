/*
 * A presenter fetches one person's attendance records by year and month; the view receives either
 * the records or a failure.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.PersonalAttendanceRecord

interface AttendanceRecordContract {

    interface View {

        fun onGetPersonalAttendanceRecordSuccess(personalAttendanceRecord: PersonalAttendanceRecord)

        fun onFailure()
    }

    interface Presenter {

        fun getPersonalAttendanceRecord(year: Int, month: Int)
    }
}
