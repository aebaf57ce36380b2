/*
 * Defines the two sides of the meeting-files screen: the requests the presenter accepts and the
 * results it reports to the view.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingFile

interface MeetingFilesContract {

    interface Presenter {

        fun getMeetingFiles(meetingId: Long)

        fun deleteFile(enclosureId: Int?, position: Int)
    }

    interface View {

        fun onGetMeetingFilesSuccess(meetingFile: MeetingFile)

        fun onGetMeetingFilesFailure()

        fun onDeleteFileSuccess(position: Int)
    }
}
