/*
 * Turns a year and a 1-based month into a "yyyy-MM" key, requests that month's records, then hands
 * the response to the view. Failure first runs the base observer's handling, then tells the view.
 * Each call starts a new request.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.PersonalAttendanceRecord
import com.renvaria.core.service.Service

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AttendanceRecordPresenter(private val view: AttendanceRecordContract.View)
    : AttendanceRecordContract.Presenter {

    /**
     * Locale.ROOT keeps the formatted digits ASCII whatever the device locale.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM", Locale.ROOT)

    override fun getPersonalAttendanceRecord(year: Int, month: Int) {
        val calendar = Calendar.getInstance()
        // Day 1 keeps a short target month from rolling over into the next one
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.set(Calendar.YEAR, year)
        // Calendar.MONTH is zero-based, so month 3 sets MONTH 2 and formats as "-03".
        calendar.set(Calendar.MONTH, month - 1)
        val monthly = simpleDateFormat.format(calendar.time)
        Net.getService(Service::class.java)
            .getPersonalAttendanceRecord(monthly)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<PersonalAttendanceRecord>() {
                override fun onSuccess(t: PersonalAttendanceRecord) {
                    view.onGetPersonalAttendanceRecordSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    // Calling super first keeps the base observer's own failure handling before
                    // the view reacts.
                    super.onFailure(code, message)
                    view.onFailure()
                }
            })
    }
}
