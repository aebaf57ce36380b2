/*
 * Links the project activity feed's presenter, which loads, refreshes and pages the list, to a
 * view that receives each kind of result through its own callback.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.Dynamic

interface DynamicContract {
    interface Presenter{
        fun getDynamicList(projectId : Long)
        fun refresh()
        fun loadMore()
    }

    interface View{
        fun onGetDynamicSuccess (dynamic: Dynamic)
        fun onRefreshSuccess (dynamic: Dynamic)
        fun onLoadMoreSuccess (dynamic: Dynamic)
        fun onGetDynamicFailure ()
    }
}
