/*
 * Fetches a report by id through the network service and passes a successful result to the view.
 * ReportDetailActivity creates this presenter with itself as the view.
 */
package com.renvaria.desk.report

import com.renvaria.core.entity.ReportDetail
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ReportDetailPresenter(var view: ReportDetailContract.View) : ReportDetailContract.Presenter {
    /**
     * 获取汇报详情
     */
    override fun getReportDetail(reportId: Long) {
        Net.getService(Service::class.java)
            .getReportDetail(reportId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<ReportDetail>() {
                // Only onSuccess is overridden, so failures are left to BaseNetworkObserver and
                // the view gets no call.
                override fun onSuccess(t: ReportDetail) {
                    view.onReportDetail(t)
                }
            })
    }
}
