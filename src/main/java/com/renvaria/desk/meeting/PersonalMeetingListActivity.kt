/*
 * Shows personal meetings in two tabs, pending and past, and lets the user open one or create a
 * new one. The activity only renders: tab switches, pull-to-refresh and load-more go to the
 * presenter, which answers through one of the success callbacks. Those route to setData, which
 * replaces the list, or addData, which appends to it. The adapter and list setup are built on the
 * first delivered result, and a RESULT_OK from the create screen selects the pending tab and
 * reloads it.
 */
package com.renvaria.desk.meeting

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.MenuItem
import android.view.View

import co.rendara.base.activity.BaseToolbarActivity

import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.R
import com.renvaria.adpter.PersonalMeetingAdapter
import com.renvaria.core.entity.MeetingRoomList
import com.renvaria.core.entity.PersonalMeeting

import kotlinx.android.synthetic.main.activity_meeting.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.widget.DividerItemDecoration

import rx_activity_result2.RxActivityResult

class PersonalMeetingListActivity : BaseToolbarActivity(), PersonalMeetingListContract.View {

    /**
     * The presenter keeps the current status and page between calls, so refresh and load-more act
     * on whichever tab was last requested.
     */
    private val presenter = PersonalMeetingListPresenter(this)

    /**
     * Stays null until the first result arrives; read it through getAdapter so the list is set up
     * before use.
     */
    private var adapter: PersonalMeetingAdapter? = null

    // Creates the adapter and sets up the list on first access only
    private val getAdapter: PersonalMeetingAdapter?
        get() {
            if (adapter == null) {
                adapter = PersonalMeetingAdapter()
                recyclerView.adapter = adapter
                adapter?.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                    override fun onClicked(view: View?, position: Int) {
                        // Position indexes the adapter's current rows, and that row's id and
                        // status are passed to the details screen.
                        val data = adapter?.data?.get(position)
                        PersonalMeetingDetailsActivity.start(this@PersonalMeetingListActivity, data?.id, data?.status)
                    }
                })
                recyclerView.layoutManager = LinearLayoutManager(this)
                val itemDecoration = DividerItemDecoration(this, 1)
                val divider = ContextCompat.getDrawable(this, R.drawable.divider_vertical_transparent_14dp)
                itemDecoration.setDrawable(divider)
                recyclerView.addItemDecoration(itemDecoration)
            }

            return adapter
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting)
        setBorderEnable(false)
        setTitle(null)

        // Tab order matters: index 0 is pending and index 1 is past, matching the positions
        // handled in onTabSelect and the status codes the presenter sends.
        val titles = arrayOf(getString(R.string.things_to_do_meeting), getString(R.string.previous_meeting)).asList()
        val tabEntities = ArrayList<CustomTabEntity>()
        for (string in titles) {
            // Tabs are text only, so both icon getters return 0.
            tabEntities.add(object : CustomTabEntity {
                override fun getTabTitle(): String {
                    return string
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }
            })
        }
        tabLayout.setTabData(tabEntities)
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                when (position) {
                    // Each tab switch loads page 1 of that status, which also resets the
                    // presenter's paging.
                    0 -> presenter.getPendingMeetingList()
                    1 -> presenter.getPastMeetingList()
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

        // Refresh and load-more carry no status, so the presenter reuses the last requested one.
        refreshLayout.setOnRefreshListener {
            presenter.refreshMeetingList()
        }

        refreshLayout.setOnLoadMoreListener {
            presenter.loadMoreMeetings()
        }

        // The pending tab is selected first, so its first page loads on start.
        presenter.getPendingMeetingList()
    }

    /**
     * Replaces the list with a first page. No more data is flagged when the page size equals the
     * total: with 25 of 25 rows returned loading stops, while with 10 of 25 it stays enabled.
     */
    private fun setData(t: PersonalMeeting) {
        val meetingData = t.data
        val data = meetingData?.rows
        refreshLayout.finishRefresh()
        refreshLayout.setNoMoreData(data?.size == meetingData?.total)
        getAdapter?.setData(data)
    }

    private fun addData(t: PersonalMeeting) {
        val meetingData = t.data
        val data = meetingData?.rows
        // Appends a later page and checks the end against the adapter's accumulated count. With
        // pages of 10 and a total of 25, the second load-more brings the adapter to 25 and marks
        // no more data.
        getAdapter?.addData(data)
        refreshLayout.finishLoadMore(0, true, getAdapter?.data?.size == meetingData?.total)
    }

    /**
     * Fresh loads and refreshes of either tab both replace the list, so all four first-page
     * callbacks share setData.
     */
    override fun onGetPendingMeetingListSuccess(personalMeeting: PersonalMeeting) {
        setData(personalMeeting)
    }

    override fun onRefreshPendingMeetingListSuccess(personalMeeting: PersonalMeeting) {
        setData(personalMeeting)
    }

    override fun onLoadMorePendingMeetingsSuccess(personalMeeting: PersonalMeeting) {
        addData(personalMeeting)
    }

    override fun onGetPastMeetingListSuccess(personalMeeting: PersonalMeeting) {
        setData(personalMeeting)
    }

    override fun onRefreshPastMeetingListSuccess(personalMeeting: PersonalMeeting) {
        setData(personalMeeting)
    }

    override fun onLoadMorePastMeetingsSuccess(personalMeeting: PersonalMeeting) {
        addData(personalMeeting)
    }

    /**
     * Ends both the refresh and the load-more indicators as failed, since the callback does not
     * say which request failed.
     */
    override fun onGetMeetingListFailure() {
        refreshLayout.finishRefresh(false)
        refreshLayout.finishLoadMore(false)
    }

    override fun onGetMeetingRoomListSuccess(meetingRoomList: MeetingRoomList) {
        val meetingRooms = meetingRoomList.data
        // No create screen is opened when there are no meeting rooms to pick from.
        if (meetingRooms == null || meetingRooms.isEmpty()) return
        val intent = CreateMeetingActivity.initIntent(this, meetingRooms)
        // A RESULT_OK from the create screen switches to the pending tab and reloads it
        // explicitly, so the new meeting shows.
        RxActivityResult.on(this).startIntent(intent).subscribe { result ->
            if (result.resultCode() == Activity.RESULT_OK) {
                tabLayout.currentTab = 0
                presenter.getPendingMeetingList()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_add -> {
                // Starts the create screen without a room list, unlike
                // onGetMeetingRoomListSuccess, but handles its result the same way.
                RxActivityResult.on(this).startIntent(Intent(this, CreateMeetingActivity::class.java))
                        .subscribe { result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                tabLayout.currentTab = 0
                                presenter.getPendingMeetingList()
                            }
                        }
            }
        }
        // The superclass result is returned even after the add item has been handled.
        return super.onOptionsItemSelected(item)
    }

}
