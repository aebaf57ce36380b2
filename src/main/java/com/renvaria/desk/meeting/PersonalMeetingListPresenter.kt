/*
 * Loads personal meetings page by page for a status, 0 for pending and 1 for past, and tells the
 * view which kind of result arrived. All list requests go through getMeetingList, which records
 * status and paging before the call. On success it picks the view callback from the status, the
 * page and the refresh flag. Room lists are fetched separately and passed straight to the view.
 */
package com.renvaria.desk.meeting

import com.renvaria.core.entity.MeetingRoomList
import com.renvaria.core.entity.PersonalMeeting
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class PersonalMeetingListPresenter(private val view: PersonalMeetingListContract.View) : PersonalMeetingListContract.Presenter {

    /**
     * The last loaded page and last requested status are kept so refresh and load-more reuse them.
     */
    private var page = 1

    /**
     * Last requested status; refresh and load-more reuse it, so they follow the tab most recently
     * asked for.
     */
    private var status = 0

    override fun getPendingMeetingList() {
        getMeetingList(0)
    }

    override fun getPastMeetingList() {
        getMeetingList(1)
    }

    override fun refreshMeetingList() {
        // Refresh always asks for page 1, which resets page.
        getMeetingList(status, true)
    }

    override fun loadMoreMeetings() {
        // The next page is requested and only kept once it loads. After page 1, the next load-more
        // asks for page 2.
        getMeetingList(status, false, page + 1)
    }

    private fun getMeetingList(status: Int, isRefresh: Boolean = false, page: Int = 1) {
        // Every request overwrites status and a page-1 request resets paging, so switching tabs
        // resets paging to page 1 for the new status. A later page is kept once it loads.
        if (page == 1) this.page = page
        this.status = status
        Net.getService(Service::class.java)
                .getPersonalMeetingList(status, page)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<PersonalMeeting>() {
                    override fun onSuccess(t: PersonalMeeting) {
                        // A later page is recorded only if its status is still current, so a
                        // load-more that finishes after a tab switch does not advance the other
                        // tab's paging. For example, after page 2 loads page becomes 2, and the
                        // next load-more asks for page 3.
                        if (page > 1 && this@PersonalMeetingListPresenter.status == status) {
                            this@PersonalMeetingListPresenter.page = page
                        }
                        // page == 1 separates first-page replies from load-more; isRefresh only
                        // tells a refresh from a fresh tab load, and both lead to the view
                        // replacing its list.
                        when (status) {
                            0 -> {
                                if (page == 1) {
                                    if (isRefresh) {
                                        view.onRefreshPendingMeetingListSuccess(t)
                                    } else {
                                        view.onGetPendingMeetingListSuccess(t)
                                    }
                                } else {
                                    view.onLoadMorePendingMeetingsSuccess(t)
                                }
                            }
                            1 -> {
                                if (page == 1) {
                                    if (isRefresh) {
                                        view.onRefreshPastMeetingListSuccess(t)
                                    } else {
                                        view.onGetPastMeetingListSuccess(t)
                                    }
                                } else {
                                    view.onLoadMorePastMeetingsSuccess(t)
                                }
                            }
                        }
                    }

                    // A failure leaves page unchanged, so a repeated load-more asks for the same
                    // page again.
                    override fun onFailure(code: Int, message: String) {
                        super.onFailure(code, message)
                        view.onGetMeetingListFailure()
                    }
                })
    }

    /**
     * Only success is forwarded to the view; failures get only BaseNetworkObserver's own handling.
     */
    override fun getMeetingRoomList() {
        Net.getService(Service::class.java)
                .getMeetingRoomList()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<MeetingRoomList>() {
                    override fun onSuccess(t: MeetingRoomList) {
                        view.onGetMeetingRoomListSuccess(t)
                    }
                })
    }
}
