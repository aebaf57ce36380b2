/*
 * Runs the network requests for the meeting-files screen and forwards their results to the view it
 * was built with. Loading reports both success and failure. Deleting reports only success, and
 * passes back unchanged the position the caller gave.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class MeetingFilesPresenter constructor(private val view: MeetingFilesContract.View) : MeetingFilesContract.Presenter {

    override fun getMeetingFiles(meetingId: Long) {
        Net.getService(Service::class.java)
                .getMeetingFile(meetingId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<MeetingFile>() {

                    // A failure reaches the view too, after the usual toast, so it can end the refresh.
                    override fun onSuccess(t: MeetingFile) {
                        view.onGetMeetingFilesSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        view.onGetMeetingFilesFailure()
                    }
                })
    }

    /**
     * The position plays no part in the request; it is only echoed to onDeleteFileSuccess. A null
     * id is passed on as a null Long.
     */
    override fun deleteFile(enclosureId: Int?, position: Int) {
        Net.getService(Service::class.java)
                .deleteEnclosure(enclosureId?.toLong())
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                    // There is no onFailure override here, so a failed delete never reaches the
                    // view and its pendingDeletes entry stays.
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onDeleteFileSuccess(position)
                    }
                })
    }
}
