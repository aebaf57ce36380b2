/*
 * Loads one day's schedule from the network Service and passes each successful result to the view.
 * The scope (team company id or personal null), the chosen day and the type are kept as fields, so
 * switching scope or refreshing reuses whatever the last call stored.
 */
package com.renvaria.desk.schedule

import com.renvaria.core.entity.Schedule
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import java.text.SimpleDateFormat
import java.util.Locale

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class SchedulePresenter(private val view: ScheduleContract.View) : ScheduleContract.Presenter {

    // 日期格式化
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)

    // 日程数据的类型
    private var type: Int = 0

    /**
     * Null asks for personal schedules and a company id asks for the team's. It is read from
     * BaseParameters at construction and read again on each switch to team type.
     */
    private var companyId: Long? = BaseParameters.companyId

    private var date = System.currentTimeMillis()

    override fun getAllScheduleData(date: Long) {
        // Stored before the request so that a later refresh or scope switch asks for the same day.
        this.date = date
        getScheduleData(companyId, date = date)
    }

    override fun switchToTeamType() {
        companyId = BaseParameters.companyId
        getScheduleData(companyId)
    }

    override fun switchToPersonType() {
        companyId = null
        getScheduleData()
    }

    override fun refresh() {
        getScheduleData()
    }

    /**
     * Each argument defaults to the matching field, so a call with no arguments repeats the stored
     * scope, day and type. The day's millisecond timestamp is sent as year-month-day text.
     */
    private fun getScheduleData(companyId: Long? = this.companyId, date: Long = this.date, type: Int = this.type) {
        Net.getService(Service::class.java)
            .getScheduleData(companyId, simpleDateFormat.format(date), type)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<Schedule>() {
                override fun onSuccess(t: Schedule) {
                    view.onGetScheduleDataSuccess(t)
                }
            })
    }
}
