/*
 * Fetches pages of four approval lists for the current company and routes each response to the
 * matching view callback. refresh and loadMore pick the list from formType (0 all, 1 applications,
 * 2 approvals, 3 copies), and refresh always asks for page 1. Page 1 responses go to the
 * get…Success callbacks and later pages go to the loadMore… callbacks, so the view can replace or
 * append. The approval and copy lists share one endpoint and are told apart only by the fromType
 * captured in the observer.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.Approval
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ApprovalListPresenter(
    private val view: ApprovalListContract.View
) : BaseApprovalPresenter(view), ApprovalListContract.Presenter {

    override fun refresh(processType: Int, formType: Int) {

        // A formType outside 0 to 3 matches no branch and sends no request.
        when (formType) {

            0 -> {
                getAllList(processType, 1)
            }
            1 -> {
                getApplicationList(processType, 1)
            }

            2 -> {
                // Calls the private three-argument overload, passing formType, which is 2 here, as
                // fromType.
                getApprovalList(processType, formType, 1)
            }
            3 -> {
                // Only the page is passed, and the copy list always requests with processType 2,
                // whatever processType the caller gave.
                getCopyList(1)
            }
        }

    }

    override fun loadMore(processType: Int, formType: Int, page: Int) {
        when (formType) {
            0 -> {
                getAllList(processType, page)
            }
            1 -> {
                getApplicationList(processType, page)
            }

            2 -> {
                getApprovalList(processType, formType, page)
            }
            3 -> {
                getCopyList(page)
            }
        }
    }


    override fun getAllList(processType: Int, page: Int) {

        Net.getService(Service::class.java)
            .getApprovalAllList(BaseParameters.companyId, processType, page)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<Approval>() {
                override fun onSuccess(t: Approval) {
                    // The page captured by the closure decides whether the result replaces the
                    // list or extends it.
                    if (page == 1)
                        view.onGetAllListSuccess(t)
                    else
                        view.onLoadMoreAllListSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure(code, message)
                }
            })

    }

    override fun getApplicationList(processType: Int, page: Int) {


        Net.getService(Service::class.java)
            .getMyApplicationList(BaseParameters.companyId, processType, page)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<Approval>() {
                override fun onSuccess(t: Approval) {
                    if (page == 1)
                        view.onGetApplicationListSuccess(t)
                    else
                        view.onLoadMoreApplicationSuccess(t)
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure(code, message)
                }
            })

    }

    override fun getApprovalList(processType: Int, page: Int) {
        getApprovalList(processType, 2, page)
    }

    /**
     * Whatever value arrives is used as the page. processType is fixed at 2, and fromType 3 routes
     * the result to the copy callbacks.
     */
    override fun getCopyList(page: Int) {
        getApprovalList(2, 3, page)
    }


    /**
     * fromType is never sent to the server; it only selects which view callbacks receive the
     * response.
     */
    private fun getApprovalList(processType: Int, fromType: Int, page: Int) {


        // A null companyId is sent as -1.
        Net.getService(Service::class.java)
            .getApprovalList(BaseParameters.companyId ?: -1L, processType, page)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<Approval>() {
                override fun onSuccess(t: Approval) {
                    // A fromType other than 2 or 3 leaves the response undelivered.
                    when (fromType) {
                        2 -> {
                            if (page == 1)
                                view.onGetApprovalListSuccess(t)
                            else
                                view.onLoadMoreApprovalListSuccess(t)
                        }
                        3 -> {
                            if (page == 1)
                                view.onGetCopyListSuccess(t)
                            else
                                view.onLoadMoreCopyListSuccess(t)
                        }
                    }
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure(code, message)
                }
            })

    }


}
