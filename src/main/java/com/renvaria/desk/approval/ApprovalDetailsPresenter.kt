/*
 * Loads one approval's details by id and hands them to the view, while the inherited base
 * presenter carries out the operate actions through the same view.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.ApprovalDetails
import com.renvaria.core.service.Service
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * The view is kept here as well because the base class holds its copy privately; both refer to the
 * same object.
 */
class ApprovalDetailsPresenter(private val view: ApprovalDetailsContract.View) : BaseApprovalPresenter(view), ApprovalDetailsContract.Presenter {
    override fun getApprovalDetails(applicationId: Int) {
        Net.getService(Service::class.java)
            .getApprovalDetails(applicationId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<ApprovalDetails>() {
                override fun onSuccess(t: ApprovalDetails) {
                    view.onGetApprovalDetailsSuccess(t)
                }

                // Failures are passed on to the view after the observer's default handling has
                // run.
                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure(code, message)
                }
            })
    }

}
