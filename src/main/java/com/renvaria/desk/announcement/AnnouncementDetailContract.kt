/*
 * Pairs the detail screen's callback with the presenter request that feeds it.
 */
package com.renvaria.desk.announcement

import com.renvaria.core.entity.AnnouncementDetail

interface AnnouncementDetailContract{

    interface  View{
        fun onGetNoticeDetail(announcementDetail: AnnouncementDetail)
    }

    interface Presenter{
        fun getNoticeDetail(nociceId: Long)
    }
}
