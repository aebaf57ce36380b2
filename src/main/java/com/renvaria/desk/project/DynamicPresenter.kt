/*
 * Fetches pages of a project's activity and sends each result to the view callback that matches
 * how it was requested. getDynamicList stores the project id that refresh and loadMore reuse, so
 * it must run first; otherwise they send a null project id. The current page advances only when a
 * request succeeds.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.Dynamic
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class DynamicPresenter(private val view : DynamicContract.View) : DynamicContract.Presenter {
    private var projectId : Long? = null
    private var page : Int = 1
    override fun getDynamicList(projectId: Long) {
        this.projectId = projectId
        getDynamicList(projectId,null)
    }

    override fun refresh() {
        getDynamicList(this.projectId,1)
    }

    override fun loadMore() {
        getDynamicList(this.projectId,this.page+1)
    }

    /**
     * A null page means the initial load. It requests page 1 but reports through
     * onGetDynamicSuccess, while an explicit 1 reports as a refresh.
     */
    private fun getDynamicList(projectId: Long?,page : Int? = null){
        val requestPage = page?:1
        Net.getService(Service::class.java)
                .getDynamic("",2,projectId,null,null,requestPage)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<Dynamic>() {
                    override fun onSuccess(t: Dynamic) {
                        // The page is recorded only on success, so a failed loadMore asks for the
                        // same page again. After page 2 succeeds, the next loadMore requests page
                        // 3.
                        this@DynamicPresenter.page = requestPage
                        when (page) {
                            null -> view.onGetDynamicSuccess(t)
                            1 -> view.onRefreshSuccess(t)
                            else -> view.onLoadMoreSuccess(t)
                        }
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        view.onGetDynamicFailure()
                    }
                })
    }
}
