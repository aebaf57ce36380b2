/*
 * Shows the signed-in user's own attendance counts for one month, using the same picker-and-fetch
 * flow with a "times" unit. Unlike the whole-month screen, its picker stops at yesterday, and it
 * adds tappable rows that open detail screens. The month text in tvDate is the state shared by the
 * fetch and the row handlers. getMonthlyStatistics writes either the curMonth label or the
 * requested yyyy-MM string there. Each row then reads it back and turns the label into curDate, so
 * every detail screen gets the month that was last loaded. A separate button opens the attendance
 * record screen.
 */
package com.renvaria.module_attendance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renvaria.core.response.PersonalMonthlyStatisticsResponse
import com.renvaria.core.service.Service
import java.util.Calendar
import org.norridor.common.fragment.LateInitFragment
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.kxt.toDate
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class MyStatisticsFragment : LateInitFragment() {
    val curDate = System.currentTimeMillis().toDate("yyyy-MM")
    var curMonth: String? = null
    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_my_statistics, null, false)

    override fun onLoadData() {
        super.onLoadData()
        dismissLoadingView()
        curMonth = getString(R.string.cur_month)
        // The picker's range ends at yesterday
        val calendar = Calendar.getInstance().apply {
            // Computed once per onLoadData call, so the picker's upper bound stays fixed while the
            // fragment remains open.
            add(Calendar.DATE, -1)
        }
        var pvTime: TimePickerView? = null
        // The picker is built lazily on the first tap and then reused. Its listener reloads the
        // counts for the chosen year-month.
        view!!.findViewById<ImageButton>(R.id.ibData).setOnClickListener {
            if (pvTime == null) {
                pvTime = TimePickerBuilder(context
                ) { date, _ ->

                    getMonthlyStatistics(date.time.toDate("yyyy-MM"))

                }.setType(booleanArrayOf(true, true, false, false, false, false))
                    .setRangDate(null, calendar)
                    .setDecorView(
                        activity?.findViewById<ViewGroup>(android.R.id.content)

                    ).build()
            }
            pvTime!!.show()
        }

        view!!.findViewById<Button>(R.id.btnAttendanceAssistant).setOnClickListener {
            startActivity(AttendanceRecordActivity::class.java)
        }

        // Each row turns the shown label back into a month string. The curMonth label maps to
        // curDate, and any other text is already the yyyy-MM string that was requested.
        view!!.findViewById<LinearLayout>(R.id.llLate).setOnClickListener {

            val date = if (view!!.findViewById<TextView>(R.id.tvDate).text.toString() == curMonth){
                curDate
            }else{
                view!!.findViewById<TextView>(R.id.tvDate).text.toString()
            }

            // Late, leave-early and absence rows share one detail screen. Each passes its own
            // title string, the month and a distinct integer code (4, 3 and 2).
            AttendanceExceptionActivity.start(context!!,getString(R.string.late),date,4)
        }
        view!!.findViewById<LinearLayout>(R.id.llLeaveEarly).setOnClickListener {
            val date = if (view!!.findViewById<TextView>(R.id.tvDate).text.toString() == curMonth){
                curDate
            }else{
                view!!.findViewById<TextView>(R.id.tvDate).text.toString()
            }
            AttendanceExceptionActivity.start(context!!,getString(R.string.leave_early),date,3)
        }
        view!!.findViewById<LinearLayout>(R.id.llFieldwork).setOnClickListener {
            val date = if (view!!.findViewById<TextView>(R.id.tvDate).text.toString() == curMonth){
                curDate
            }else{
                view!!.findViewById<TextView>(R.id.tvDate).text.toString()
            }
            // Fieldwork rows open a different screen, which takes only the month and 0.
            FieldAttendanceRecordActivity.start(context!!,date,0)
        }
        view!!.findViewById<LinearLayout>(R.id.llAbsence).setOnClickListener {
            val date = if (view!!.findViewById<TextView>(R.id.tvDate).text.toString() == curMonth){
                curDate
            }else{
                view!!.findViewById<TextView>(R.id.tvDate).text.toString()
            }
            AttendanceExceptionActivity.start(context!!,getString(R.string.absence),date,2)
        }
        // The first request uses curDate, so on success the label reads as curMonth rather than
        // the raw month.
        getMonthlyStatistics(curDate)

    }

    private fun getMonthlyStatistics(date: String) {
        Net.getService(Service::class.java).getMyMonthlyStatistics(date)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<PersonalMonthlyStatisticsResponse>() {
                override fun onSuccess(t: PersonalMonthlyStatisticsResponse) {
                    // The response can outlive the fragment's view, so a detached fragment skips
                    // the update.
                    val root = view ?: return
                    root.findViewById<TextView>(R.id.tvDate).text =
                        if (date == curDate) curMonth else date

                    // data may be null. Each missing count falls back to 0, so a null payload
                    // shows "0" plus the unit in all five fields.
                    val data = t.data
                    val unit = getString(R.string.times)
                    root.findViewById<TextView>(R.id.tvNormalAttendance).text =
                        ((data?.attendanceSuccess ?: 0).toString() + unit)
                    root.findViewById<TextView>(R.id.tvLate).text =
                        ((data?.laterNum ?: 0).toString() + unit)
                    root.findViewById<TextView>(R.id.tvLeaveEarly).text =
                        ((data?.earlyNum ?: 0).toString() + unit)
                    root.findViewById<TextView>(R.id.tvFieldwork).text =
                        ((data?.outsideTimes ?: 0).toString() + unit)
                    root.findViewById<TextView>(R.id.tvAbsence).text =
                        ((data?.failAttendanceTimes ?: 0).toString() + unit)

                }
            })
    }
}
