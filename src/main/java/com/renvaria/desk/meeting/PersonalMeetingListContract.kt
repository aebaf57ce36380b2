/*
 * Declares both sides of the meeting list screen. The view gets one callback per tab and load
 * kind, plus a shared failure callback and a room-list result, while the presenter takes tab,
 * refresh, load-more and room-list requests.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingRoomList
import com.renvaria.core.entity.PersonalMeeting

interface PersonalMeetingListContract {

    interface View {

        fun onGetPendingMeetingListSuccess(personalMeeting: PersonalMeeting)

        fun onRefreshPendingMeetingListSuccess(personalMeeting: PersonalMeeting)

        fun onLoadMorePendingMeetingsSuccess(personalMeeting: PersonalMeeting)

        fun onGetPastMeetingListSuccess(personalMeeting: PersonalMeeting)

        fun onRefreshPastMeetingListSuccess(personalMeeting: PersonalMeeting)

        fun onLoadMorePastMeetingsSuccess(personalMeeting: PersonalMeeting)

        /**
         * One failure callback serves every list request, whatever the tab or load kind.
         */
        fun onGetMeetingListFailure()

        fun onGetMeetingRoomListSuccess(meetingRoomList: MeetingRoomList)
    }

    interface Presenter {

        fun getPendingMeetingList()

        fun getPastMeetingList()

        fun refreshMeetingList()

        fun loadMoreMeetings()

        fun getMeetingRoomList()

    }

}
