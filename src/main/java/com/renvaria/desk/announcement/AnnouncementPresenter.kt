package com.renvaria.desk.announcement

import com.renvaria.core.entity.AnnouncementList
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * Keeps the first page of each list type so switching back to a tab needs no request.
 */
class AnnouncementPresenter(private val view: AnnouncementContract.View):AnnouncementContract.Presenter {

    private var pageNo = 1
    private var type: Int = 0

    private var news: AnnouncementList? = null
    private var notice: AnnouncementList? = null
    private var all: AnnouncementList? = null

    override fun getCompanyNewsList() {
        // A cached list still resets pageNo and type, so a later refresh or loadMore acts on this
        // list.
        news?.let {
            pageNo = 1
            type = 0
            view.onGetCompanyNewsList(it)
            return
        }
        getList(0, 1)
    }

    override fun getWorkNoticeList() {
        notice?.let {
            pageNo = 1
            type = 1
            view.onGetWorkNoticeList(it)
            return
        }
        getList(1, 1)
    }

    override fun getAllList() {
        all?.let {
            pageNo = 1
            type = 2
            view.onGetAllList(it)
            return
        }
        getList(2, 1)
    }

    /**
     * Refetches page 1 of the current type and replaces that type's cached page.
     */
    override fun refresh() {
        pageNo = 1
        getList(type, pageNo)
    }

    /**
     * Asks for the page after pageNo: after page 1, the next call asks for page 2, which goes to
     * onLoadMore. pageNo advances only once that page arrives.
     */
    override fun loadMore() {
        getList(type, pageNo + 1)
    }

    // listType: 0 = company news, 1 = work notices, 2 = all; the first page is cached per type
    private fun getList(listType: Int, page: Int) {
        // Set when the request is sent, not when it returns, so paging follows the most recently
        // requested type. A later page advances pageNo only when it returns.
        if (page == 1) pageNo = page
        this.type = listType
        // companyId must be set beforehand. Pages hold 10 items.
        Net.getService(Service::class.java).getAnnouncementList(BaseParameters.companyId!!, page, 10, listType)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<AnnouncementList>() {
                override fun onSuccess(t: AnnouncementList) {
                    // A later page is dropped if another type has been requested since; an
                    // empty page still closes the load-more footer.
                    if (page > 1) {
                        if (listType != type) return view.onLoadMore(AnnouncementList(null))
                        pageNo = page
                    }
                    // A listType outside 0..2 gives no view callback.
                    when(listType){
                        0 -> {
                            if (page == 1) {
                                view.onGetCompanyNewsList(t)
                                news = t
                            } else
                                view.onLoadMore(t)
                        }
                        1 ->{
                            if (page == 1) {
                                view.onGetWorkNoticeList(t)
                                notice = t
                            } else
                                view.onLoadMore(t)
                        }
                        2 ->{
                            if (page == 1) {
                                view.onGetAllList(t)
                                all = t
                            } else
                                view.onLoadMore(t)
                        }
                    }
                }
            })
    }

}
