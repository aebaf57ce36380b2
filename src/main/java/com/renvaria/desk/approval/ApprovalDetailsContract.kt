/*
 * Adds fetching one approval's details to the shared contract for operating on applications.
 */
package com.renvaria.desk.approval

import com.renvaria.core.entity.ApprovalDetails

interface ApprovalDetailsContract {
    interface View : BaseApprovalContract.View {
        fun onGetApprovalDetailsSuccess(approvalDetails: ApprovalDetails)

    }

    interface Presenter : BaseApprovalContract.Presenter {
        fun getApprovalDetails(applicationId: Int)
    }
}
