/*
 * Loads work report lists page by page and passes each result to the view, keeping the first page
 * of each list type in memory. The four list entry points each start page 1 of one type, while
 * loadMore and refresh reuse the type of the last request. `type`, `pageNo` and `cache` are shared
 * by every call. A first-page request for a cached type answers from the cache without a network
 * call. Any later page, or an uncached type, goes through the service.
 */
package com.renvaria.desk.report

import com.renvaria.core.entity.WorkReport
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class WorkReportPresenter(var view: WorkReportContract.View) : WorkReportContract.Presenter {

    private var type = 1
    private var pageNo = 1
    private var cache: HashMap<Int, WorkReport> = HashMap()

    private fun getWorkReportList(type: Int, pageNo: Int) {
        this.type = type
        // A later page leaves `pageNo` unchanged until the request succeeds, so a failed loadMore
        // retries the same page next time.
        if (pageNo == 1) this.pageNo = pageNo
        // On a cache hit only the view callback runs. A type outside 1, 0, 3 and 4 reaches no
        // callback on either path.
        if (pageNo == 1 && cache.containsKey(type)){
            when(type){
                // 我的汇报
                1 ->{
                    view.onGetMyReportList(cache.getValue(type))
                }
                // 收件箱：全部、未读、已读
                0, 3, 4 ->{
                    view.onGetInboxList(cache.getValue(type))
                }
            }
            return
        }
        Net.getService(Service::class.java)
                .getWorkReportList(type, pageNo)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<WorkReport>() {
                    override fun onSuccess(t: WorkReport) {
                        // Committed only on success. For example, after page 2 loads, the next
                        // loadMore asks for page 3.
                        this@WorkReportPresenter.pageNo = pageNo
                        when(type){
                            1 -> {
                                if (pageNo == 1){
                                    view.onGetMyReportList(t)
                                }else{
                                    view.onLoadMore(t)
                                }
                            }
                            0, 3, 4 -> {
                                if (pageNo == 1){
                                    view.onGetInboxList(t)
                                }else{
                                    view.onLoadMore(t)
                                }
                            }
                        }
                        // Only first pages are cached, so going back to a list shows its first
                        // page again, not any loaded-more pages.
                        if (pageNo == 1){
                            cache[type] = t
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        view.onGetReportListFailure()
                    }
                })
    }

    override fun myReportList() {
        getWorkReportList(1, 1)
    }

    override fun inboxList() {
        getWorkReportList(0, 1)
    }

    override fun inboxListUnRead() {
        getWorkReportList(3, 1)
    }

    override fun inboxListRead() {
        getWorkReportList(4, 1)
    }

    override fun loadMore() {
        getWorkReportList(type, pageNo + 1)
    }

    override fun refresh() {
        val index = pageNo
        // Dropping the cached first page makes the page-1 request below go to the network.
        cache.remove(type)
        getWorkReportList(type, 1)
    }
}
