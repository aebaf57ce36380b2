/*
 * Implements the attendance presenter by passing each request's uniqueCode into a
 * BaseRequestCallback. Only the success result is forwarded to the view.
 */
package com.renvaria.module_attendance_cn

import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.response.AttendanceResponse
import com.renvaria.module_attendance.AttendanceContract

class AttendancePresenter(private var view: AttendanceContract.View) : AttendanceContract.Presenter {

    override fun getFieldClockTimes(uniqueCode: Int) {

        // The field sign-in count reaches the view through onGetFieldClockTimesSuccess.
        AttendanceInterface.getFieldSignInTimes(object : BaseRequestCallback<Int>(uniqueCode) {
            override fun onSuccess(t: Int) {
                view.onGetFieldClockTimesSuccess(t)
            }
        })
    }

    override fun attend(uniqueCode: Int) {

        // The returned AttendanceResponse.Data is handed unchanged to onAttendSuccess.
        AttendanceInterface.sign(object : BaseRequestCallback<AttendanceResponse.Data>(uniqueCode) {
            override fun onSuccess(t: AttendanceResponse.Data) {
                view.onAttendSuccess(t)
            }
        })
    }
}
