/*
 * Pairs the request for a report by id with the view callback that receives it.
 */
package com.renvaria.desk.report

import com.renvaria.core.entity.ReportDetail

interface ReportDetailContract {

    interface Presenter {
        fun getReportDetail(reportId: Long)
    }

    interface View {
        fun onReportDetail(reportDetail: ReportDetail)
    }

}
