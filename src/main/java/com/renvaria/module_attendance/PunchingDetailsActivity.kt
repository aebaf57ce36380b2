/*
 * Shows the daily attendance statistics details for one date, which the caller supplies through
 * start. onCreate turns off load-more on the refresh layout, requests the details for that date
 * from Service and, only when the request succeeds, sets up the recycler view and fills a
 * DailyStatisticsAdapter with the response data. Nothing is kept in fields; every view is looked
 * up by id when needed.
 */
package com.renvaria.module_attendance

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import co.rendara.base.activity.BaseToolbarActivity
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.renvaria.core.response.DailyStatisticsDetailsResponse
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.adapter.DailyStatisticsAdapter
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * 签到详情
 */
class PunchingDetailsActivity : BaseToolbarActivity() {

    companion object {
        private const val DATE_KEY : String = "date"

        /**
         * The date string is sent unchanged to getDailyStatisticsDetails; if the activity is
         * started without it, getStringExtra yields null for the request.
         */
        fun start(context: Context
            ,date: String
            ) {
            context.startActivity(
                Intent(context, PunchingDetailsActivity::class.java)
                    .putExtra(DATE_KEY, date))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        initCenterTitle(getString(R.string.sign_in_details))
        setBorderEnable(false)

        // Only loading more is switched off; the list is filled once, by the request below.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setEnableLoadMore(false);
        findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                .setEnableLoadMore(false);
        // The request is made in onCreate, so the details are fetched again each time the activity
        // is created.
        Net.getService(Service::class.java)
                .getDailyStatisticsDetails(intent.getStringExtra(DATE_KEY))
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<DailyStatisticsDetailsResponse>() {
                    override fun onSuccess(t: DailyStatisticsDetailsResponse) {
                        // The list is configured only inside onSuccess, so a failed request leaves
                        // the recycler view with no layout manager or adapter.
                        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this@PunchingDetailsActivity)
                        val dividerItemDecoration = DividerItemDecoration(this@PunchingDetailsActivity, DividerItemDecoration.VERTICAL)
                        // The !! requires the divider_vertical drawable to resolve; a null here
                        // would throw.
                        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this@PunchingDetailsActivity, R.drawable.divider_vertical)!!)
                        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(dividerItemDecoration)
                        val adapter = DailyStatisticsAdapter()
                        findViewById<RecyclerView>(R.id.recyclerView).adapter =adapter
                        // The rows come straight from the response's data, set after the adapter
                        // is attached.
                        adapter.data=t.data
                    }
                })
    }
}
