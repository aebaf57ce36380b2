/*
 * Carries out the shared approval actions by turning each one into a single operateApproval
 * request with a numeric operation type. Every action reports success through onOperateSuccess and
 * failure through onFailure on the view given to the constructor. Subclasses therefore inherit the
 * actions without extra wiring.
 */
package com.renvaria.desk.approval

import com.renvaria.core.model.ApprovalOperateModel
import com.renvaria.core.service.Service
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

open class BaseApprovalPresenter(private val view: BaseApprovalContract.View) : BaseApprovalContract.Presenter {


    override fun retractApplication(applicationId: Int) {
        operateApplication(applicationId, 2)

    }

    override fun rejectApplication(applicationId: Int, content: String) {
        // The named argument skips targetUserId, leaving it null while the rejection text is sent.
        operateApplication(applicationId, 3, content = content)
    }

    override fun retweetApplication(applicationId: Int, userId: Long?) {
        // userId may be null, and the model then carries no target user.
        operateApplication(applicationId, 4, userId)
    }

    override fun passApplication(applicationId: Int) {
        operateApplication(applicationId, 5)
    }

    /**
     * Types 2 to 5 are set by retract, reject, retweet and pass respectively. The model is
     * serialised to JSON and posted against applicationId.
     */
    private fun operateApplication(applicationId: Int, type: Int, targetUserId: Long? = null, content: String? = null) {
        val approvalOperateModel = ApprovalOperateModel(type, targetUserId, content)
        val requestBody = RequestBodyHelper.createJsonBody(approvalOperateModel)
        Net.getService(Service::class.java)
            .operateApproval(applicationId, requestBody)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                // A failure reaches the view too, after the usual toast.
                override fun onSuccess(t: BaseNetworkRequest) {
                    view.onOperateSuccess()
                }

                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                    view.onFailure(code, message)
                }
            })


    }
}
