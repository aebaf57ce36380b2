/*
 * Exposes the attendance-related server calls as callback-based functions. Each function gets the
 * Service API through Net.getService, calls one endpoint, applies the RxSchedulersHelper.network()
 * transformer, and subscribes an HttpObserver built from the callback's requestCode. Only
 * onSuccess is overridden: it unwraps the response's data field and hands it to
 * callback.onSuccess, and every other event is left to HttpObserver. Only getAttendanceClasses,
 * getClassDetail and sign send arguments, and two of those read the company id from the shared
 * BaseParameters state.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.model.WifiDataModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AttendanceInfoResponse
import com.renvaria.core.response.AttendanceResponse
import com.renvaria.core.response.AttendanceStatusResponse
import com.renvaria.core.response.AttendanceSettingResponse
import com.renvaria.core.response.ClassSettingResponse
import com.renvaria.core.response.FieldClockTimesResponse
import com.renvaria.core.response.WifiDataResponse
import com.renvaria.core.service.Service
import org.norridor.net.http.HttpObserver
import org.norridor.net.http.Net

object AttendanceInterface {

    fun getAttendanceInfo(callback: BaseRequestCallback<AttendanceInfoResponse.Data>) {
        Net.getService(Service::class.java)
                .getAttendanceInfo()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<AttendanceInfoResponse>(callback.requestCode) {
                    override fun onSuccess(t: AttendanceInfoResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    fun getAttendanceStatus(callback: BaseRequestCallback<AttendanceStatusResponse.Data>) {
        Net.getService(Service::class.java)
                .getAttendanceStatus()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<AttendanceStatusResponse>(callback.requestCode) {
                    override fun onSuccess(t: AttendanceStatusResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    fun getWifi(callback: BaseRequestCallback<List<WifiDataModel>>) {
        Net.getService(Service::class.java)
                .getWifi()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<WifiDataResponse>(callback.requestCode) {
                    override fun onSuccess(t: WifiDataResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    /**
     * BaseParameters.companyId is passed as it stands here, so a null id reaches the service
     * unchanged, whereas sign replaces null with -1.
     */
    fun getAttendanceClasses(callback: BaseRequestCallback<List<AttendanceSettingModel>>) {
        Net.getService(Service::class.java)
                .getAttendanceClasses(BaseParameters.companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<AttendanceSettingResponse>(callback.requestCode) {
                    override fun onSuccess(t: AttendanceSettingResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    /**
     * classId is nullable and goes to Service.getClassDetail without a check.
     */
    fun getClassDetail(classId: Long?, callback: BaseRequestCallback<AttendanceSettingModel>) {
        Net.getService(Service::class.java)
                .getClassDetail(classId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<ClassSettingResponse>(callback.requestCode) {
                    // Only the data field of ClassSettingResponse reaches the callback; the
                    // wrapper is dropped.
                    override fun onSuccess(t: ClassSettingResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    /**
     * The Int handed to the callback is the data field of FieldClockTimesResponse.
     */
    fun getFieldSignInTimes(callback: BaseRequestCallback<Int>) {
        Net.getService(Service::class.java)
                .getFieldSignInTimes()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<FieldClockTimesResponse>(callback.requestCode) {
                    override fun onSuccess(t: FieldClockTimesResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    /**
     * Calls the attend endpoint with the current company id, sending -1 when
     * BaseParameters.companyId is null.
     */
    fun sign(callback: BaseRequestCallback<AttendanceResponse.Data>) {
        Net.getService(Service::class.java)
                .attend(BaseParameters.companyId ?: -1L)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<AttendanceResponse>(callback.requestCode) {
                    override fun onSuccess(t: AttendanceResponse) {
                        // A response whose data is null produces no onSuccess call, so this
                        // handler sends nothing on to the callback; the other functions forward
                        // data without this check.
                        t.data?.let { callback.onSuccess(it) }
                    }
                })
    }
}
