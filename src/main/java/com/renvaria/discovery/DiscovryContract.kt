/*
 * Pairs a view that receives each feed's first page, appended later pages and a completion signal
 * with a presenter that selects, refreshes, pages and preloads those feeds.
 */
package com.renvaria.discovery

import com.renvaria.core.entity.Dynamic

interface DiscovryContract {
    interface View {
        fun onGetDynamicAll(dynamic: Dynamic)

        fun onGetDynamicAttendance(dynamic: Dynamic)

        fun onGetDynamicProject(dynamic: Dynamic)

        fun onLoadMoreDynamic(dynamic: Dynamic)

        fun onNetRequestComplete()
    }

    interface Presenter {
        fun refresh()

        fun loadMore()

        fun getDynamicAll(pageNo: Int)

        fun getDynamicOriginator(pageNo: Int)

        fun getDynamicUserProject(pageNo: Int)

        fun preLoadData()
    }
}
