/*
 * Shows one list of monthly attendance exceptions, loaded by a single request in onCreate and
 * handed to an AttendanceStatisticsAdapter. The title, date and type come from intent extras that
 * start writes, so start is the way to open this screen with its inputs filled in. The type both
 * selects what the service returns and, when it is 2, hides part of each row. Loading more is
 * turned off, so the list holds only what the one response delivers.
 */
package com.renvaria.module_attendance

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.core.response.AttendanceExceptionResponse
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.adapter.AttendanceStatisticsAdapter

import kotlinx.android.synthetic.main.recyclverview_refresh.*

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AttendanceExceptionActivity: BaseToolbarActivity() {

    private val adapter = AttendanceStatisticsAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)

        // getStringExtra gives null when the activity was launched without this extra.
        val title = intent.getStringExtra(TITLE_KEY)

        initCenterTitle(title)
        setBorderEnable(false)
        refreshLayout.setEnableLoadMore(false)

        refreshLayout.setEnableLoadMore(false)

        window.decorView.setBackgroundColor(Color.WHITE)

        recyclerView.layoutManager = LinearLayoutManager(this)
        val decoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        decoration.setFirstVisible(true)
        decoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.divider_vertical_1dp))
        recyclerView.addItemDecoration(decoration)
        recyclerView.adapter = adapter

        // A missing type reads as 0; only type 2 sets hideInfo, and it is set before any data
        // arrives so every row is bound with it.
        if (intent.getIntExtra(TYPE_KEY, 0) == 2) {
            adapter.hideInfo = true
        }

        // The date and type extras go to the service unchanged. Only onSuccess is overridden here,
        // so failures get whatever handling BaseNetworkObserver gives them and the list stays
        // empty.
        Net.getService(Service::class.java)
            .getMyMonthlyStatisticsException(intent.getStringExtra(DATE_KEY), intent.getIntExtra(TYPE_KEY, 0))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<AttendanceExceptionResponse>() {
                override fun onSuccess(t: AttendanceExceptionResponse) {
                    adapter.setData(t.data)
                }
            })
    }



    companion object {
        private const val TITLE_KEY = "title"
        private const val DATE_KEY = "date"
        private const val TYPE_KEY = "type"
        /**
         * Puts all three extras on the intent that onCreate reads back under the same keys.
         */
        fun start(context: Context, title: String, date: String, type: Int) {
            context.startActivity(
                Intent(context, AttendanceExceptionActivity::class.java)
                    .putExtra(TITLE_KEY, title)
                    .putExtra(DATE_KEY,date)
                    .putExtra(TYPE_KEY,type)
            )
        }
    }

}
