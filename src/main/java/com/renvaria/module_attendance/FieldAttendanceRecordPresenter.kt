/*
 * Fetches one page of field attendance records, ten rows per page, through the shared network
 * service and passes the outcome to the view. The request runs on the schedulers from
 * RxSchedulersHelper.network(). A success hands the parsed record to the view unchanged, and a
 * failure runs the base observer's handling before telling the view.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.FieldAttendanceRecord
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class FieldAttendanceRecordPresenter(
        private val view: FieldAttendanceRecordContract.View
) : FieldAttendanceRecordContract.Presenter {

    override fun getFieldAttendanceRecord(page: Int, date: String?, type: Int?) {
        Net.getService(Service::class.java)
                .getFieldAttendanceRecord(page, 10, date, type)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<FieldAttendanceRecord>() {
                    override fun onSuccess(t: FieldAttendanceRecord) {
                        view.onFieldAttendanceRecordSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String) {
                        // The base handling runs first, so notifying the view is the last step.
                        super.onFailure(code, message)
                        view.onFailure()
                    }
                })
    }
}
