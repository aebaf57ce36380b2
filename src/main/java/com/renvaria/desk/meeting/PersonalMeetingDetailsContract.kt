/*
 * Declares both sides of the meeting details screen: the Presenter starts one request per meeting
 * id, and the View gets each result through a matching success callback.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingDetails
import com.renvaria.core.entity.MeetingFile
import com.renvaria.core.entity.MeetingMember

interface PersonalMeetingDetailsContract {
    interface Presenter{
        fun getMeetingDetails(meetingId: Long)
        fun getParticipants(meetingId: Long)
        fun getMeetingFiles(meetingId: Long)
    }
    interface View{
        fun onGetMeetingDetailsSuccess(meetingDetails: MeetingDetails)
        fun onGetParticipantsSuccess(participants: List<MeetingMember.Data>?)
        fun onGetMeetingFilesSuccess(meetingFile: MeetingFile)
    }
}
