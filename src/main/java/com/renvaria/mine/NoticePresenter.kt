/*
 * Loads pages of notices of one of two types and hands each page to the view. Type, requested page
 * and last loaded page are kept as fields; each public method sets them and then calls getNotice,
 * which forwards page 1 to onGetNoticeSuccess and any higher page to onLoadMoreSuccess.
 */
package com.renvaria.mine

import com.renvaria.core.entity.NoticeList
import com.renvaria.core.service.Service
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class NoticePresenter(private val view: NoticeContract.View) : NoticeContract.Presenter {
    private var type = 0
    private var page = 1
    private var loadedPage = 1

    override fun getAllNotice() {
        type = 0
        page = 1
        getNotice()
    }

    override fun getAlreadyReadNotice() {
        type = 1
        page = 1

        getNotice()
    }

    override fun refresh() {
        page = 1
        getNotice()
    }

    override fun loadMore() {
        // The page is set past the last loaded page before the request, so the request asks for the next page.
        page = loadedPage + 1
        getNotice()
    }


    private fun getNotice() {
        val requestType = type
        val requestPage = page
        Net.getService(Service::class.java)
                .getNoticeList(type, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<NoticeList>() {
                    override fun onSuccess(t: NoticeList) {
                        // A reply is dropped when type or page changed after it was sent; e.g.
                        // page 2 of type 0 arriving after a switch to type 1 (page reset to 1)
                        // never reaches the view.
                        if (requestType != type || requestPage != page) return
                        // Set only for accepted replies, so after a dropped load-more the next
                        // loadMore asks for that page again.
                        loadedPage = requestPage
                        if (requestPage == 1) {
                            view.onGetNoticeSuccess(t)
                        } else {
                            view.onLoadMoreSuccess(t)
                        }
                    }
                })
    }

    override fun markAllNotice() {
        Net.getService(Service::class.java)
                .markAllNotice()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onMarkAllNoticeSuccess()

                    }
                })
    }
}
