/*
 * Links the report list screen to its presenter: Presenter calls request the inbox (all, read or
 * unread), the user's own reports, a refresh or the next page, and View callbacks deliver each
 * result or a failure.
 */
package com.renvaria.desk.report

import com.renvaria.core.entity.WorkReport

interface WorkReportContract {
    interface View {
        fun onGetInboxList(workReport: WorkReport)

        fun onGetMyReportList(workReport: WorkReport)

        fun onRefesh(workReport: WorkReport)

        fun onLoadMore(workReport: WorkReport)

        fun onGetReportListFailure()
    }

    interface Presenter {
        fun myReportList()

        fun inboxList()
        fun inboxListRead()
        fun inboxListUnRead()

        fun refresh()
        fun loadMore()
    }
}
