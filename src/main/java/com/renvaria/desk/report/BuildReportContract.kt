/*
 * Contract linking the report screen to its presenter: the presenter submits reports and the view
 * receives the outcome.
 */
package com.renvaria.desk.report

import com.renvaria.core.model.CommitReportModel

public interface BuildReportContract {

    interface View{
        fun onCommitSuccess()
        fun onNetRequestComplete()
    }

    interface Presenter{
        fun commitReport(workReportDetail: CommitReportModel.WorkReportDetail)
    }
}
