/*
 * Serves three paged feeds of Dynamic records to a view and keeps the first page of each feed
 * cached in memory. refresh and loadMore act on whichever feed was last requested, which is
 * tracked in path and pageNo. The three public getters and preLoadData all go through the private
 * getDynamic, which answers page 1 from the cache when it can and otherwise calls the network
 * service. A response fills the matching cache when it is page 1, and it reaches the view only
 * while its feed is still the selected one.
 */
package com.renvaria.discovery

import com.renvaria.core.entity.Dynamic
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class DiscoveryPresenter(val view: DiscovryContract.View) : DiscovryContract.Presenter {

    /**
     * 1-based page of the most recent request; getDynamic overwrites it on every call, and
     * loadMore increments it before asking for the next page.
     */
    private var pageNo: Int = 1

    /**
     * Selected feed, always one of the three literal names matched below; the same string is sent
     * to the service as the request path, and getDynamic reassigns it on every call, cache hits
     * included.
     */
    private var path: String = "getDynamicAll"

    /**
     * Holds only the first page of the all feed; null means not loaded yet or cleared by refresh,
     * and while it is non-null getDynamic answers page 1 from it without a request.
     */
    var allData: Dynamic? = null

    /**
     * Same role for the originator feed, which is filtered to attendance.
     */
    var originatorAllData: Dynamic? = null

    var userProjectData: Dynamic? = null

    /**
     * Clearing the selected feed's cache before fetching is what forces a network request; without
     * it getDynamic would just replay the cached first page.
     */
    override fun refresh() {
        pageNo = 1
        when (path) {
            "getUserProjectDynamic" -> {
                userProjectData = null
                getDynamicUserProject(pageNo)
            }

            "getDynamicAll" -> {
                allData = null
                getDynamicAll(pageNo)
            }

            "getDynamicOriginator" -> {
                originatorAllData = null
                getDynamicOriginator(pageNo)
            }
        }
    }

    /**
     * There is no upper bound: the page number keeps rising until a failed request rolls it back
     * in onFailure.
     */
    override fun loadMore() {
        pageNo++
        when (path) {
            "getUserProjectDynamic" -> {
                getDynamicUserProject(pageNo)
            }

            "getDynamicAll" -> getDynamicAll(pageNo)

            "getDynamicOriginator" -> {
                getDynamicOriginator(pageNo)
            }
        }
    }

    override fun getDynamicAll(pageNo: Int) {
        getDynamic("getDynamicAll", pageNo, null, null, null, BaseParameters.companyId)
    }

    /**
     * Filters by parent type 1 with the company id as parent id and originator type "attendance",
     * and leaves the companyId argument null, unlike the other two feeds.
     */
    override fun getDynamicOriginator(pageNo: Int) {
        getDynamic(
            "getDynamicOriginator",
            pageNo,
            1,
            BaseParameters.companyId,
            "attendance",
            null
        )
    }

    override fun getDynamicUserProject(pageNo: Int) {
        getDynamic("getUserProjectDynamic", pageNo, 1, null, null, BaseParameters.companyId)
    }

    /**
     * Warms the originator and project caches with isPreLoad set, so page 1 results are stored but
     * not shown; because getDynamic reassigns path on each call, the project feed is the selected
     * one afterwards.
     */
    override fun preLoadData() {
        getDynamic(
            "getDynamicOriginator",
            pageNo,
            1,
            BaseParameters.companyId,
            "attendance",
            null,
            true
        )

        getDynamic(
            "getUserProjectDynamic",
            pageNo,
            1,
            null,
            null,
            BaseParameters.companyId,
            true
        )
    }

    /**
     * Records path and pageNo as the current selection before anything else, so even a cache hit
     * changes what refresh and loadMore act on.
     */
    private fun getDynamic(
        path: String,
        pageNo: Int,
        parentType: Int?,
        parentTypeId: Long?,
        originatorType: String?,
        companyId: Long?,
        isPreLoad: Boolean = false
    ) {
        this.path = path
        this.pageNo = pageNo
        // First page already cached: show it without a new request
        if (pageNo == 1 && !isPreLoad) {
            if (path == "getDynamicAll") {
                allData?.let {
                    view.onGetDynamicAll(it)
                    view.onNetRequestComplete()
                    return
                }
            }
            if (path == "getDynamicOriginator") {
                originatorAllData?.let {
                    view.onGetDynamicAttendance(it)
                    view.onNetRequestComplete()
                    return
                }
            }
            if (path == "getUserProjectDynamic") {
                userProjectData?.let {
                    view.onGetDynamicProject(it)
                    view.onNetRequestComplete()
                    return
                }
            }
        }
        // The service takes companyId before originatorType, which is the reverse of this method's
        // parameter order.
        Net.getService(Service::class.java)
            .getDynamic(path, parentType, parentTypeId, companyId, originatorType, pageNo)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<Dynamic>() {
                override fun onSuccess(t: Dynamic) {
                    // Branches on the captured path parameter, not this.path, so a late response
                    // is still cached for the feed that asked for it even if another call has since
                    // changed this.path. The view is only updated while that feed is still selected.
                    val isCurrent = path == this@DiscoveryPresenter.path
                    when (path) {
                        "getDynamicAll" -> {
                            // Only page 1 is cached, replacing any earlier copy; later pages go
                            // straight to onLoadMoreDynamic and are never stored.
                            if (pageNo == 1) {
                                allData = t
                                if (!isPreLoad && isCurrent) {
                                    view.onGetDynamicAll(t)
                                }
                            } else if (isCurrent) {
                                view.onLoadMoreDynamic(t)
                            }
                        }

                        "getDynamicOriginator" -> {
                            if (pageNo == 1) {
                                originatorAllData = t
                                if (!isPreLoad && isCurrent) {
                                    view.onGetDynamicAttendance(t)
                                }
                            } else if (isCurrent) {
                                view.onLoadMoreDynamic(t)
                            }
                        }

                        "getUserProjectDynamic" -> {
                            if (pageNo == 1) {
                                userProjectData = t
                                if (!isPreLoad && isCurrent) {
                                    view.onGetDynamicProject(t)
                                }
                            } else if (isCurrent) {
                                view.onLoadMoreDynamic(t)
                            }
                        }
                    }
                }

                // A failed later page is asked for again by the next load-more.
                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    // The equality check keeps a late failure from undoing newer state: if pageNo
                    // was 3 and refresh has since reset it to 1, it stays 1; if it is still 3, it
                    // becomes 2.
                    if (pageNo > 1 && this@DiscoveryPresenter.pageNo == pageNo) this@DiscoveryPresenter.pageNo = pageNo - 1
                }

                // Runs for preloads too, so preLoadData produces two completion signals to the
                // view.
                override fun onComplete() {
                    super.onComplete()
                    view.onNetRequestComplete()
                }
            })
    }
}
