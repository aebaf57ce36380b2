/*
 * Declares the actions shared by approval screens (retract, reject, retweet and pass an
 * application) and the view callbacks that report their outcome.
 */
package com.renvaria.desk.approval

interface BaseApprovalContract {
    interface View {

        fun onOperateSuccess()
        fun onFailure(code: Int, message: String?)

    }

    interface Presenter {

        fun retractApplication(applicationId: Int)

        fun rejectApplication(applicationId: Int, content: String)

        fun retweetApplication(applicationId: Int, userId: Long?)

        fun passApplication(applicationId: Int)
    }
}
