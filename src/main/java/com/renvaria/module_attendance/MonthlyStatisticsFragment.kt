/*
 * Shows the attendance counts for one month, fetched from the statistics service, and starts with
 * the current month. onLoadData sets the curMonth label, wires the calendar button to a year-month
 * picker and then requests the current month. getMonthlyStatistics subscribes to that request and,
 * on success, writes the month label and five counts into the view. curMonth must be set before
 * any response arrives, because onSuccess uses it to relabel the current month.
 */
package com.renvaria.module_attendance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renvaria.core.response.MonthlyStatisticsResponse
import com.renvaria.core.service.Service
import java.util.Calendar
import org.norridor.common.fragment.LateInitFragment
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.toDate
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class MonthlyStatisticsFragment : LateInitFragment() {

    /**
     * Set once when the fragment is created. A response whose requested month equals this string
     * shows the curMonth label instead of the raw month.
     */
    val curDate = System.currentTimeMillis().toDate("yyyy-MM")
    var curMonth: String? = null

    override fun onCreateContentView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_monthly_statistics, null, false)

    override fun onLoadData() {
        super.onLoadData()
        dismissLoadingView()
        curMonth = getString(R.string.cur_month)
        // Local to this call but captured by the click listener, so the picker is built on the
        // first tap and reused on later taps.
        var pvTime: TimePickerView? = null
        view!!.findViewById<ImageButton>(R.id.ibData).setOnClickListener {
            if (pvTime == null) {
                // Only the year and month columns are enabled. The range ends at the present
                // moment, so future months cannot be picked. A selection is turned back into the
                // same yyyy-MM form before it is requested.
                pvTime = TimePickerBuilder(context,
                    OnTimeSelectListener { date, _ ->

                        getMonthlyStatistics(date.time.toDate("yyyy-MM"))

                    }).setType(booleanArrayOf(true, true, false, false, false, false))
                    .setRangDate(null, Calendar.getInstance())
                    .setDecorView(
                        activity?.findViewById<ViewGroup>(android.R.id.content)

                    ).build()
            }
            pvTime!!.show()
        }

        getMonthlyStatistics(System.currentTimeMillis().toDate("yyyy-MM"))
    }

    private fun getMonthlyStatistics(date: String) {
        Net.getService(Service::class.java).getMonthlyStatistics(date)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<MonthlyStatisticsResponse>() {
                override fun onSuccess(t: MonthlyStatisticsResponse) {
                    // The response can arrive after the fragment's view is gone, so nothing is
                    // written in that case.
                    val view = view ?: return
                    view!!.findViewById<TextView>(R.id.tvDate).text =
                        if (date == curDate) curMonth else date

                    val data = t.data
                    // Each count is followed by this unit string, so a monthLater of 3 shows "3"
                    // plus the unit.
                    val unit = getString(R.string.people)
                    view!!.findViewById<TextView>(R.id.tvNormalAttendance).text =
                        (data.monthSignIn.toString() + unit)
                    view!!.findViewById<TextView>(R.id.tvLate).text =
                        (data.monthLater.toString() + unit)
                    view!!.findViewById<TextView>(R.id.tvLeaveEarly).text =
                        (data.monthEarly.toString() + unit)
                    view!!.findViewById<TextView>(R.id.tvFieldwork).text =
                        (data.monthOutside.toString() + unit)
                    view!!.findViewById<TextView>(R.id.tvAbsence).text =
                        (data.monthFailAttendance.toString() + unit)
                }
            })
    }

}
