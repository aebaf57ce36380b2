/*
 * Submits a work report. It wraps the detail in a CommitReportModel with the company id, turns it
 * into a JSON request body, and sends it through the network service on the network schedulers. It
 * then reports success and completion back to the view.
 */
package com.renvaria.desk.report

import com.renvaria.core.model.CommitReportModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class BuildReportPresenter(val view:BuildReportContract.View):BuildReportContract.Presenter {
    override fun commitReport(workReportDetail: CommitReportModel.WorkReportDetail) {
        // The company id comes from BaseParameters. No receiveId is sent: the detail names the department.
        val commitReportModel = CommitReportModel(BaseParameters.companyId
                , receiveId = null
                , workReportDetail = workReportDetail)
        val body = RequestBodyHelper.createJsonBody(commitReportModel)
        Net.getService(Service::class.java)
                .commitReport(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    // On a successful response, the view shows a toast and closes.
                    override fun onSuccess(t: BaseNetworkRequest) {
                            view.onCommitSuccess()
                    }

                    // Runs the base completion handling first, then tells the view so it can
                    // re-enable the commit button.
                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }
                })
    }
}
