/*
 * Declares a paged view over four lists: the all list, the applications list, the approval list
 * and the copy list. The view has separate callbacks for a first page and for later pages of each
 * list. The presenter adds refresh and loadMore, which pick the list by formType, on top of the
 * shared operate actions.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.Approval

interface ApprovalListContract {

    interface View : BaseApprovalContract.View {

        fun onGetApplicationListSuccess(approval: Approval)
        fun onGetApprovalListSuccess(approval: Approval)
        fun onGetCopyListSuccess(approval: Approval)
        fun onGetAllListSuccess(approval: Approval)
        fun onLoadMoreApplicationSuccess(approval: Approval)
        fun onLoadMoreApprovalListSuccess(approval: Approval)
        fun onLoadMoreCopyListSuccess(approval: Approval)
        fun onLoadMoreAllListSuccess(approval: Approval)
    }

    interface Presenter : BaseApprovalContract.Presenter {

        fun getApplicationList(processType: Int, page: Int)
        fun getApprovalList(processType: Int, page: Int)
        fun getCopyList(formType: Int)
        fun getAllList(processType: Int, page: Int)

        fun refresh(processType: Int, formType: Int)
        fun loadMore(processType: Int, formType: Int, page: Int)
    }

}
