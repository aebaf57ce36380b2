/*
 * Shows a month calendar and, under it, the schedules for the selected day. onCreate asks the
 * presenter for the current month, and the presenter answers through onGetScheduleDataSuccess.
 * That callback stores the list, records each schedule date in the team or personal map according
 * to the current tab, marks those dates on the calendar, and filters the list to the selected day.
 * Picking a date only refilters the stored list. Changing month fetches that month from its first
 * day. Returning from the create screen with RESULT_OK asks the presenter to refresh.
 */
package com.renvaria.desk.schedule

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import android.widget.ImageView

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.context.AppContextWrapper

import com.renvaria.R
import com.renvaria.adpter.ScheduleAdapter
import com.renvaria.core.entity.Schedule

import kotlinx.android.synthetic.main.activity_schedule.*

import rx_activity_result2.RxActivityResult

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.norridor.common.helper.DensityHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.common.widget.HeadDecoration

class ScheduleActivity : BaseToolbarActivity(), ScheduleContract.View {

    internal val presenter = SchedulePresenter(this)

    /**
     * Keyed by "yyyy-MM-dd" date strings. These maps are never cleared, so dates marked for
     * earlier months stay marked after later fetches.
     */
    private val teamRemarkMap: HashMap<String, Long> = HashMap()
    private val personalRemarkMap: HashMap<String, Long> = HashMap()
    /**
     * Holds only the most recently fetched list, replaced on each successful load.
     */
    private var data: List<Schedule.ScheduleFormat?>? = null

    /**
     * Built on first access, when it is attached to the RecyclerView with a linear layout and a
     * divider inset 14dp on both sides. Later reads return the same instance.
     */
    private var adapter: ScheduleAdapter? = null
        get() {
            if (field == null){
                field = ScheduleAdapter()
                recyclerView.adapter = field
                recyclerView.layoutManager = LinearLayoutManager(this)
                val leftPadding = DensityHelper.dip2px(this, 14F).toInt()
                val decoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
                decoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_1dp))
                decoration.setMarginStart(leftPadding)
                decoration.setMarginEnd(leftPadding)
                recyclerView.addItemDecoration(decoration)
            }
            return field
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_schedule)
        initCenterTitle(getString(R.string.agenda))
        setBorderEnable(false)
        initCalendarView()
        // Draws a 30dp floating header bar over the list.
        val headDecoration = HeadDecoration(this)
        headDecoration.setFloatingBarHeight(DensityHelper.dip2px(this, 30F).toInt())
        headDecoration.setBgDrawableRes(R.drawable.shape_calendar_middle)
        recyclerView.addItemDecoration(headDecoration)
        val calendar = Calendar.getInstance()
        // Calendar.MONTH 从 0 开始
        tvDate.text = getString(R.string.date_format_string_string, calendar.get(Calendar.YEAR), getMonth(calendar.get(Calendar.MONTH) + 1))
        // The loading view shown by getScheduleData is dismissed at the end of
        // onGetScheduleDataSuccess.
        getScheduleData(Calendar.getInstance().timeInMillis)
    }

    private fun initCalendarView() {
        // A single Calendar is reused by every month change.
        val calendar = Calendar.getInstance()
        calendarView.setOnDateSelectedListener { calendar, isClick ->
            tvDate.text = getString(R.string.date_format_string_string, calendar.year, getMonth(calendar.month))
            displayScheduleDetails(calendar)
        }
        calendarView.setOnMonthChangeListener { year, month ->
            calendar.set(Calendar.YEAR, year)
            // The calendar widget's month is 1-based and java.util.Calendar's is 0-based. For
            // example, widget month 3 sets MONTH to 2, and day 1 keeps the timestamp inside the
            // new month.
            calendar.set(Calendar.MONTH, month - 1)
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            // 根据月份获取数据
            presenter.getAllScheduleData(calendar.time.time)
        }
        calendarView.setOnYearChangeListener { }
        // 后退一个月
        ivPreMonth.setOnClickListener { calendarView.scrollToPre(true) }
        // 前进一个月
        ivNextMonth.setOnClickListener { calendarView.scrollToNext(true) }
    }

    private fun displayScheduleDetails(calendar: com.haibin.calendarview.Calendar) {
        // Must match the format of each schedule's dateFormat string, since the filter below
        // compares the strings directly.
        val selectDateFormatter = SimpleDateFormat("yyyy-MM-dd")
        val selectCalendar = Calendar.getInstance()
        // Only the date is formatted, so the time fields left from getInstance do not matter.
        selectCalendar.set(calendar.year, calendar.month - 1, calendar.day)
        adapter?.setData(data?.filter { it?.dateFormat == selectDateFormatter.format(selectCalendar.time) })
        // With no schedules that day, the list and footer are hidden but keep their space, and the
        // calendar takes a background with rounded bottom corners.
        if (adapter?.getData().isNullOrEmpty()){
            calendarView.setBackgroundResource(R.drawable.shape_bg_white_bottom_10dp)
            recyclerView.visibility = View.INVISIBLE
            vFooter.visibility = View.INVISIBLE
        }else{
            calendarView.setBackgroundColor(Color.WHITE)
            recyclerView.visibility = View.VISIBLE
            vFooter.visibility = View.VISIBLE
        }
    }

    private fun getScheduleData(date: Long){
        showLoadingView()
        presenter.getAllScheduleData(date)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_action_add, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Runs each time the menu is prepared, so the click listener is set again on every call.
        val view = menu.findItem(R.id.menu_item_add).actionView as ImageView
        view.setImageResource(R.drawable.ic_add_21dp)
        view.setOnClickListener {
            // The create screen's result comes back through RxActivityResult. Only RESULT_OK
            // triggers a reload.
            RxActivityResult.on(this)
                    .startIntent(Intent(this, CreateScheduleActivity::class.java))
                    .subscribe {
                        if ((it.resultCode() == Activity.RESULT_OK)){
                            presenter.refresh()
                        }
                    }
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onGetScheduleDataSuccess(schedule: Schedule) {
        data = schedule.data?.list
        val dateFormatter = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        // 储存 “团队” “个人” 类型数据的日程在对应的 HashMap 中
        val remarkMap = if (tabLayout.currentTab == 0) teamRemarkMap else personalRemarkMap
        // 获取日程列表
        data?.let {
            it.forEach { scheduleInfo ->
                val key = dateFormatter.format(scheduleInfo?.date)
                // The value is the schedule's time, or 0 when its date is null.
                remarkMap[key] = scheduleInfo?.date ?: 0L
            }
        }

        val color = ContextCompat.getColor(this, R.color.Color_LibBase_Accent)
        // Each key is split back into year, month and day. Because the keys come from
        // "yyyy-MM-dd", the month here is 1-based, as the widget expects.
        calendarView.setSchemeDate(remarkMap.entries.map { entry ->
            val schemeTime = entry.key.split("-")
            val day = schemeTime[2].toInt()
            val month = schemeTime[1].toInt()
            val year = schemeTime[0].toInt()
            val calendar = com.haibin.calendarview.Calendar()
            calendar.day = day
            calendar.month = month
            calendar.year = year
            calendar.schemeColor = color
            calendar.scheme = "议"
            return@map calendar
        })
        // Refilters the list for the day still selected, so it reflects the data just loaded.
        val selectedCalendar = calendarView.selectedCalendar
        displayScheduleDetails(selectedCalendar)

        dismissLoadingView()
    }

    /**
     * In Chinese it returns the month number as text. Otherwise it returns the English month name,
     * or "" outside 1 to 12. Callers pass 1-based months.
     */
    private fun getMonth(month: Int):String{
        if (AppContextWrapper.isChinese()){
            return  "$month"
        }
        return when(month){
            1->"January"
            2->"February"
            3->"March"
            4->"April"
            5->"May"
            6->"June"
            7->"July"
            8->"August"
            9->"September"
            10->"October"
            11->"November"
            12->"December"
            else-> ""
        }
    }
}
