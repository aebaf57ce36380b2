/*
 * Sends field clock-ins and attachment uploads. Each model is turned into a JSON request body,
 * sent to the matching Service endpoint on the network schedulers, and the result is forwarded to
 * the view passed to the constructor.
 */
package com.renvaria.module_attendance

import com.renvaria.core.entity.FieldAttendance
import com.renvaria.core.entity.UploadEnclosure
import com.renvaria.core.model.EnclosureTaskModel
import com.renvaria.core.model.FieldAttendanceModel
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class FieldAttendancePresenter(private val view: FieldAttendanceContract.View) : FieldAttendanceContract.Presenter {
    override fun attend() {

    }

    override fun fieldClock(fieldAttendanceModel: FieldAttendanceModel) {
        val body = RequestBodyHelper.createJsonBody(fieldAttendanceModel)
        Net.getService(Service::class.java)
            .fieldClock(body)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<FieldAttendance>() {
                // Clock-in failures are left to BaseNetworkObserver; the view's onFailure is not
                // called for this request.
                override fun onSuccess(t: FieldAttendance) {
                    view.onFieldClockSuccess(t)
                }
            })
    }

    override fun uploadEnclosure(enclosureModel: EnclosureTaskModel) {
        val body = RequestBodyHelper.createJsonBody(enclosureModel)
        Net.getService(Service::class.java)
            .uploadEnclosure(body)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<UploadEnclosure>() {
                override fun onSuccess(t: UploadEnclosure) {

                    view.onUploadEnclosureSuccess(t)
                }

                // The base observer's handling runs first, and only then is the view told so it
                // can react to the failed upload.
                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure()
                }
            })
    }

}
