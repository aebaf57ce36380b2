/*
 * Backs the application form screen. It works out the time span between two timestamps, either by
 * asking the server or by computing it locally, and submits a finished application as JSON. Every
 * result goes to the view given to the constructor. On success, each path follows its result
 * callback with onNetRequestComplete, so the view can clear its loading state after it has the
 * value.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.ApplicationCreation
import com.renvaria.core.entity.DurtionTime
import com.renvaria.core.model.ApplicationModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.parseDate
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ApplicationDetailsPresenter(private val view: ApplicationDetailsContract.View) : ApplicationDetailsContract.Presenter {


    override fun refreshDurtion(startTime: String, endTime: String, type: Int) {
        // Type 1 asks the server for the span's duration within the current company; any other
        // type computes hours locally from the two strings.
        if (type == 1) {
            //向后台取时长
            Net.getService(Service::class.java)
                .getDurtionTime(BaseParameters.companyId, startTime, endTime)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<DurtionTime>() {
                    override fun onSuccess(t: DurtionTime) {
                        // data or its time may be null, and the view then receives null rather
                        // than a number.
                        view.onRefreshDurtionSuccess(t.data?.time)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }
                })


        } else {
            // Both strings must match yyyy-MM-dd HH:mm. A string that fails to parse gives null,
            // and the span then takes the zero branch.
            val start = startTime.parseDate("yyyy-MM-dd HH:mm")?.time
            val finish = endTime.parseDate("yyyy-MM-dd HH:mm")?.time
            if (start != null && finish != null && start < finish) {
                val diff: Long = finish - start
                // Integer division by 3,600,000 ms gives whole hours, and the remainder becomes
                // the fractional hour. For example, 09:00 to 11:30 is 9,000,000 ms, which gives 2
                // plus 0.5, so 2.5 is sent.
                val day: Long = diff / (1000 * 60 * 60)
                val hour: Float = ((diff % (1000 * 60 * 60)).toFloat() / (1000 * 60 * 60).toFloat())
                view.onRefreshDurtionSuccess(day + hour)
            } else {
                // Equal or reversed times and unparseable input all report 0 rather than a
                // negative or missing value.
                view.onRefreshDurtionSuccess(0f)
            }
            // Called synchronously right after the result, since this branch makes no request.
            view.onNetRequestComplete()
        }
    }

    override fun createApplication(content: String, formMap: HashMap<Int, Pair<Int, String>>, enclosureIds: ArrayList<Long>, approverUserIds: List<String>, copyUserIds: List<String>?, templateId: Int?) {
        // formMap keys give the display order, and each value pairs a type id with the entered
        // text. HashMap iteration follows no key order, so entries are sorted by key before
        // becoming forms. For {2→(7,"b"), 1→(5,"a")} the body lists Form(5,"a") and then
        // Form(7,"b").
        data class ListTemp(val sort: Int, val typeId: Int, val value: String)

        val list = arrayListOf<ListTemp>()
        formMap.forEach { (key, value) ->
            list.add(ListTemp(key, value.first, value.second))
        }
        val listMap = list.sortedBy {
            it.sort
        }.map {
            ApplicationModel.Form(it.typeId, it.value)
        }


        // A null copyUserIds stays null in the model, while the other lists are turned into
        // mutable lists.
        val applicationModel = ApplicationModel(content, listMap.toMutableList(), approverUserIds.toMutableList(), copyUserIds?.toMutableList(), templateId, enclosureIds)
        val requestBody = RequestBodyHelper.createJsonBody(applicationModel)
        Net.getService(Service::class.java)
            .createApplication(requestBody)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<ApplicationCreation>() {
                override fun onSuccess(t: ApplicationCreation) {
                    view.onCreateApplicationSuccess(t)
                }

                override fun onComplete() {
                    super.onComplete()
                    view.onNetRequestComplete()
                }

            })
    }
}
