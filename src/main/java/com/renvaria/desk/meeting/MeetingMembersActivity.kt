/*
 * Shows the members of one meeting in a five-column grid with pull-to-refresh. getData() requests
 * the member list for the meeting id from the launching intent and replaces the adapter's contents
 * on success. It runs once on create and again on each pull.
 */
package com.renvaria.desk.meeting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView

import co.rendara.base.activity.BaseToolbarActivity

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.R
import com.renvaria.adpter.MeetingMembersAdapter
import com.renvaria.core.entity.MeetingMember
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class MeetingMembersActivity : BaseToolbarActivity() {

    private val adapter = MeetingMembersAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_meeting_members)
        initCenterTitle(getString(R.string.meeting_members))
        setBorderEnable(false)
        // With load-more off, every refresh reloads the full member list.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            getData()
        }
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = GridLayoutManager(this, 5)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        getData()
    }

    private fun getData() {
        Net.getService(Service::class.java)
                .getMeetingMember(intent.getLongExtra(MEETING_ID_KEY, 0L))
                .compose(RxSchedulersHelper.network())
                .doOnTerminate { findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh() }
                .subscribe(object : BaseNetworkObserver<MeetingMember>() {
                    // The refresh indicator is finished when the request terminates, either way.
                    override fun onSuccess(t: MeetingMember) {
                        adapter.setData(t.data)
                    }
                })
    }

    companion object {
        /**
         * This is the same string as in MeetingFilesActivity, but each class holds its own private
         * copy.
         */
        private const val MEETING_ID_KEY = "meeting_id"

        fun start(context: Context, meetingId: Long) {
            // Writes the id under the key that getData reads.
            context.startActivity(Intent(context, MeetingMembersActivity::class.java).putExtra(MEETING_ID_KEY, meetingId))
        }
    }
}
