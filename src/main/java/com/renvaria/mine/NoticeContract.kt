/*
 * Declares both sides of the notice list screen: the requests the activity makes of the presenter,
 * and the results the presenter hands back.
 */
package com.renvaria.mine

import com.renvaria.core.entity.NoticeList

interface NoticeContract {
    interface View {
        fun onGetNoticeSuccess(noticeList: NoticeList)
        fun onLoadMoreSuccess(noticeList: NoticeList)
        fun onMarkAllNoticeSuccess()
    }

    interface Presenter {
        fun getAllNotice()
        fun getAlreadyReadNotice()
        fun refresh()
        fun loadMore()
        fun markAllNotice()
    }
}
