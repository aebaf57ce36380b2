/*
 * Defines the callbacks the announcement screen receives, each carrying one AnnouncementList, and
 * the list, paging and refresh requests it sends to its presenter.
 */
package com.renvaria.desk.announcement

import com.renvaria.core.entity.AnnouncementList

interface AnnouncementContract {
    interface View {
        fun onGetAllList(announcementList: AnnouncementList)
        fun onGetWorkNoticeList(announcementList: AnnouncementList)
        fun onGetCompanyNewsList(announcementList: AnnouncementList)
        fun onLoadMore(announcementList: AnnouncementList)
    }

    interface Presenter {
        fun getAllList()
        fun getWorkNoticeList()
        fun getCompanyNewsList()
        fun loadMore()
        fun refresh()
    }
}
