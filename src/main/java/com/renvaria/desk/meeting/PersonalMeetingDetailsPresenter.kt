/*
 * Loads a meeting's files, participants and details over the network and hands each result to the
 * View. Every method gets a service from Net, applies RxSchedulersHelper.network() and subscribes
 * a BaseNetworkObserver whose onSuccess forwards the payload. Only success is passed on, so on
 * failure the View gets no call. The only state is the View given at construction.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingDetails
import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.entity.MeetingMember
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class PersonalMeetingDetailsPresenter(private val view: PersonalMeetingDetailsContract.View) : PersonalMeetingDetailsContract.Presenter{
    override fun getMeetingFiles(meetingId: Long) {
        Net.getService(Service::class.java)
            .getMeetingFile(meetingId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<MeetingFile>(){
                override fun onSuccess(t: MeetingFile) {
                    view.onGetMeetingFilesSuccess(t)
                }

            })
    }


    override fun getParticipants(meetingId: Long) {
            Net.getService(Service::class.java)
                .getMeetingMember(meetingId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<MeetingMember>(){
                    override fun onSuccess(t: MeetingMember) {
                        // Participants are unwrapped here, so the View gets only the data list,
                        // which may be null.
                        view.onGetParticipantsSuccess(t.data)
                    }

                })
            }


    override fun getMeetingDetails(meetingId: Long) {
        Net.getService(Service::class.java)
            .getMeetingDetails(meetingId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<MeetingDetails>(){
                override fun onSuccess(t: MeetingDetails) {
                    view.onGetMeetingDetailsSuccess(t)
                }

                // This override only defers to the base observer; the View has no failure
                // callback, so a failed details load never reaches the screen.
                override fun onFailure(code: Int, message: String) {
                    super.onFailure(code, message)
                }
            })
    }
}
