/*
 * Calendar screen for one person's attendance records. On creation it requests the current month;
 * the presenter answers through onGetPersonalAttendanceRecordSuccess, which stores the records,
 * marks every date that has one on the calendar and lists the records of the selected day. Paging
 * or scrolling to another month requests that month again, and picking a day filters the last
 * loaded month's records. data always holds only the latest response, while remarkMap keeps marked
 * dates from every month loaded so far.
 */
package com.renvaria.module_attendance

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.core.entity.PersonalAttendanceRecord
import com.renvaria.module_attendance.adapter.PersonalAttendanceRecordAdapter

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_attendance_record.*

class AttendanceRecordActivity: BaseToolbarActivity(), AttendanceRecordContract.View {

    // The presenter keeps a reference to this activity as its view and is built on first use.
    private val presenter: AttendanceRecordPresenter? by lazy {
        AttendanceRecordPresenter(this)
    }

    // Replaced by each response, so day filtering only sees the most recently loaded month.
    private var data: List<PersonalAttendanceRecord.Data?>? = null

    private val adapter: PersonalAttendanceRecordAdapter? by lazy {
        PersonalAttendanceRecordAdapter()
    }

    // Keys are yyyy-MM-dd dates; values are never read. It is never cleared, so marks from earlier
    // months survive later loads.
    private val remarkMap = HashMap<String, String>()

    private val dateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_record)
        initCenterTitle(getString(R.string.attendance_record))
        setBorderEnable(false)

        initCalendarView()

        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based, so adding 1 gives 1 to 12 for the label and the presenter,
        // which subtracts 1 again.
        val month = now.get(Calendar.MONTH) + 1

        tvDate.text = StringBuilder().append(year).append(getString(R.string.year)).append("  ").append(month).append(getString(
            R.string.month
        ))

        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter

        // Shows the loading dialog that onGetPersonalAttendanceRecordSuccess or onFailure
        // dismisses.
        getPersonalAttendanceRecord(year, month)
    }

    private fun initCalendarView() {
        calendarView.setOnDateSelectedListener { calendar, _ ->
            tvDate.text = StringBuilder()
                .append(calendar.year)
                .append(getString(R.string.year))
                .append("\t\t")
                .append(calendar.month)
                .append(getString(R.string.month))
            displayAttendanceRecordDetails(calendar)
        }

        // Month changes call the presenter directly, without showing the loading dialog.
        calendarView.setOnMonthChangeListener { year, month ->
            presenter?.getPersonalAttendanceRecord(year, month)
        }

        calendarView.setOnYearChangeListener {  }

        ivPreMonth.setOnClickListener {
            calendarView.scrollToPre(true)
        }

        ivNextMonth.setOnClickListener {
            calendarView.scrollToNext(true)
        }
    }

    private fun getPersonalAttendanceRecord(year: Int, month: Int) {
        showLoadingDialog()
        presenter?.getPersonalAttendanceRecord(year, month)
    }

    private fun displayAttendanceRecordDetails(calendar: com.haibin.calendarview.Calendar) {
        val format = SimpleDateFormat("yyyy-MM-dd")
        val now = Calendar.getInstance()
        // The calendar view's month is treated as 1 to 12 while java.util.Calendar counts from 0,
        // so month 3 becomes MONTH 2 here.
        now.set(calendar.year, calendar.month-1, calendar.day)

        // Record dates are normalised to zero-padded yyyy-MM-dd before matching. Before the
        // first response, data is null, so null is passed on.
        adapter?.setData(data?.filter {
            it?.attendanceDate?.let { d -> dateFormat.format(dateFormat.parse(d)) } == format.format(now.time)
        })
    }

    // Only the dialog is dismissed; earlier records and calendar marks are kept.
    override fun onFailure() {
        dismissLoadingDialog()
    }

    override fun onGetPersonalAttendanceRecordSuccess(personalAttendanceRecord: PersonalAttendanceRecord) {
        this.data = personalAttendanceRecord.data

        data?.forEach {
            // Parsing and formatting again turns single-digit months or days into the zero-padded
            // form used as map keys, so one day maps to one key.
            remarkMap[dateFormat.format(dateFormat.parse(it?.attendanceDate))] = "1"
        }

        val color = ContextCompat.getColor(this, R.color.Color_LibBase_Accent)

        val list = ArrayList<com.haibin.calendarview.Calendar>()
        for ((k, _) in remarkMap) {
            val calendar = com.haibin.calendarview.Calendar()
            // The key pattern guarantees three parts: year, month, day.
            val splits = k.split("-")
            calendar.day = splits[2].toInt()
            calendar.month = splits[1].toInt()
            calendar.year = splits[0].toInt()
            calendar.schemeColor = color
            // Marked days get this scheme text in the accent colour.
            calendar.scheme = "议"
            list.add(calendar)
        }
        calendarView.setSchemeDate(list)

        // Re-filters the currently selected day against the new data so the list matches the month
        // that just loaded.
        var calendar: com.haibin.calendarview.Calendar = calendarView.selectedCalendar
        displayAttendanceRecordDetails(calendar)
        dismissLoadingDialog()
    }
}
