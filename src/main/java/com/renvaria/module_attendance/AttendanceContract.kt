/*
 * Pairs a view that receives an attendance result or a field clock count with a presenter
 * requesting either by unique code.
 */
package com.renvaria.module_attendance

import com.renvaria.core.response.AttendanceResponse

interface AttendanceContract {

    interface View {

        fun onAttendSuccess(attendance: AttendanceResponse.Data)

        fun onGetFieldClockTimesSuccess(fieldAttendanceTimes: Int)
    }

    interface Presenter {

        fun attend(uniqueCode: Int)

        fun getFieldClockTimes(uniqueCode: Int)
    }
}
