/*
 * Shows attendance counts for a single day, starting with yesterday, once the fragment's data
 * loads in onLoadData. It formats yesterday as yyyy-MM-dd, requests that day's statistics from
 * Service, and fills the circular progress view and the count labels when the request succeeds. A
 * date picker is built on the first tap and limited to dates up to yesterday; picking a date
 * reloads the statistics for that day. The date label also serves as state: for yesterday it shows
 * the localized "yesterday" text, and the details button turns that text back into yesterday's
 * date before opening PunchingDetailsActivity.
 */
package com.renvaria.module_attendance

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renvaria.core.response.DailyStatisticsResponse
import com.renvaria.core.service.Service

import java.util.Calendar
import java.util.Date

import org.norridor.common.fragment.LateInitFragment
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.toDate
import org.norridor.common.view.CircularArcProgressView
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * 每日概况UI
 */
class DailyStatisticsFragment : LateInitFragment() {

    /**
     * Localized label shown instead of yesterday's date; it is assigned in onLoadData before any
     * picker or button tap can read it.
     */
    lateinit var yesterdayStr: String
    /**
     * Yesterday as yyyy-MM-dd, compared with each picked date so that picking yesterday shows the
     * label again.
     */
    lateinit var yesterdayDate:String

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?):View {

        return inflater.inflate(R.layout.fragment_daily_statistics , null , false)
    }

    override fun onLoadData() {
        super.onLoadData()

        dismissLoadingView()

        requireView().findViewById<CircularArcProgressView>(R.id.progressView).progress = 50

        // The calendar is moved back one day because it supplies yesterdayDate and also caps the
        // picker's range, so no later day can be chosen.
        val calendar = Calendar.getInstance()
        calendar.add(Calendar.DATE , -1)

        // This local is captured by the click listener, so the picker is built on the first tap
        // and reused after that.
        var pvTime:TimePickerView? = null

        requireView().findViewById<ImageButton>(R.id.ibData).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {

                if(pvTime == null){
                    // Only the year, month and day columns are enabled, there is no start limit,
                    // the end is yesterday, and the picker attaches to the activity's content
                    // view.
                    pvTime = TimePickerBuilder(context ,object : OnTimeSelectListener{
                        override fun onTimeSelect(date: Date, v: View?) {
                            val time = date.time.toDate("yyyy-MM-dd")
                            // For example, a picked date equal to yesterdayDate shows
                            // yesterdayStr, so the details button still maps the label correctly.
                            requireView().findViewById<TextView>(R.id.tvDate).text = if(yesterdayDate == time) yesterdayStr else time
                            getDailyStatistics(time)
                        }

                    }).setType(booleanArrayOf(true , true ,true , false , false,false))
                        .setRangDate(null , calendar)
                        .setDecorView(activity?.findViewById(android.R.id.content))
                        .build()
                }

                pvTime!!.show()
            }
        })

        yesterdayStr = getString(R.string.yesterday)
        yesterdayDate = calendar.time.time.toDate("yyyy-MM-dd")

        requireView().findViewById<TextView>(R.id.tvDate).text = yesterdayStr

        requireView().findViewById<Button>(R.id.btnPunchingDetails).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // If the label holds the localized "yesterday" text, yesterdayDate is sent;
                // otherwise the label already holds a yyyy-MM-dd date, which is sent as is.
                PunchingDetailsActivity.start(context!! , if(yesterdayStr == requireView().findViewById<TextView>(R.id.tvDate).text.toString()) yesterdayDate else requireView().findViewById<TextView>(R.id.tvDate).text.toString())
            }
        })

        getDailyStatistics(yesterdayDate)
    }

    /**
     * Loads the counts for one yyyy-MM-dd day on the network schedulers; only a successful
     * response updates the view.
     */
    private fun getDailyStatistics(time:String){
        Net.getService(Service::class.java)
            .getDailyStatistics(time)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<DailyStatisticsResponse>(){
                override fun onSuccess(t: DailyStatisticsResponse) {
                    // The response can arrive after the fragment is detached or its view
                    // destroyed, and requireView would then throw.
                    if (!isAdded || this@DailyStatisticsFragment.view == null) return
                    t.data.apply {
                        val userCount = userCount
                        val signIn = signIn

                        requireView().findViewById<TextView>(R.id.tvProgress).text = "$signIn/$userCount"

                        // A userCount of 0 is replaced by 1 so the ratio stays finite. For
                        // example, signIn 3 and userCount 4 give 0.75 × 100 = 75, while signIn 0
                        // and userCount 0 give 0.
                        requireView().findViewById<CircularArcProgressView>(R.id.progressView).progress =
                            ((signIn.toFloat() / if(userCount == 0) 1 else userCount ) * 100).toInt()


                        // Each label shows the localized caption, two tabs, and then the count
                        // from the response.
                        requireView().findViewById<TextView>(R.id.tvSignOut).text = getString(R.string.sign_out) + "\t\t" + this.signOut

                        requireView().findViewById<TextView>(R.id.tvLeaveEarly).text = getString(R.string.leave_early) + "\t\t" + this.early

                        requireView().findViewById<TextView>(R.id.tvLate).text = getString(R.string.late) + "\t\t" + this.later

                        requireView().findViewById<TextView>(R.id.tvFieldwork).text = getString(R.string.fieldwork) + "\t\t" + this.outsideAttendance

                        requireView().findViewById<TextView>(R.id.tvUnchecked).text = getString(R.string.absence) + "\t\t" + this.failAttendance


                    }
                }
            })
    }
}
