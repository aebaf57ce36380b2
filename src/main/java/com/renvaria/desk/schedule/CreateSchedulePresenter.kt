/*
 * Creates a schedule by sending the form fields to the service as a JSON body and then notifying
 * the view. Start and end times are sent as strings of minute precision, so seconds are dropped.
 * The view gets onCreateScheduleSuccess when a response arrives, then onNetRequestComplete when
 * the stream completes.
 */
package com.renvaria.desk.schedule

import com.renvaria.core.model.CreateScheduleModel
import com.renvaria.core.service.Service

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class CreateSchedulePresenter(private val view: CreateScheduleContract.View) : CreateScheduleContract.Presenter {

    override fun createSchedule(companyId: Long?, title: String?, startTime: Date?, endTime: Date?, importance: Int, repeatType: Int, remindType: Int) {
        // A new formatter is made on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between requests.
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)

        val body = RequestBodyHelper.createJsonBody(CreateScheduleModel(companyId,
                title,
                dateFormatter.format(startTime),
                dateFormatter.format(endTime),
                importance,
                remindType,
                repeatType
        ))

        Net.getService(Service::class.java)
                .createSchedule(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>(){
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onCreateScheduleSuccess()
                    }

                    // Runs after onSuccess once the stream completes, so the view can end its
                    // progress state here.
                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }
                })
    }

}
