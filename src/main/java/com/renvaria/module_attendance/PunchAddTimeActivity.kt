/*
 * Edits one attendance schedule entry: a list of begin/end shift times, a working-day selection,
 * and limits on how early before work and how late after work a check-in is allowed. initView
 * either loads the entry passed in by initIntent or builds a new one whose id follows the last
 * entry in the passed list. Time pickers opened from the adapter's row clicks keep each row's
 * times ordered against its own row and its neighbours. The toolbar confirm button copies the rows
 * into punchAddTimeModel, validates everything and returns the entry under the same extra key that
 * getData reads. The adapter is created lazily and wires up the RecyclerView on first use, so it
 * must not be touched before setContentView.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.kxt.showToast
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.renvaria.core.model.PunchAddTimeModel
import com.renvaria.module_attendance.adapter.PunchAddTimeAdapter
import com.renvaria.module_attendance.helper.PunchHelper
import java.util.Calendar
import java.util.Date
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.toDate
import org.norridor.common.widget.RecyclerViewItemDecoration
import rx_activity_result2.RxActivityResult
import kotlin.Pair

class PunchAddTimeActivity : BaseToolbarActivity() {
    companion object {
        private const val PUNCH_TIME_EXTRA = "punch_time"
        private const val PUNCH_TIME_LIST_EXTRA = "punch_time_list"

        /**
         * Passing a null model opens the screen in create mode; the list is read back only to
         * derive the new id and to forward to WorkingDayActivity.
         */
        fun initIntent(
            context: Context,
            punchAddTimeList: ArrayList<PunchAddTimeModel>?,
            punchAddTimeModel: PunchAddTimeModel? = null,
        ): Intent = Intent(context, PunchAddTimeActivity::class.java)
            .putExtra(PUNCH_TIME_LIST_EXTRA, punchAddTimeList)
            .putExtra(PUNCH_TIME_EXTRA, punchAddTimeModel)

        /**
         * Works on both the launching intent and the result intent, because both carry the model
         * under PUNCH_TIME_EXTRA.
         */
        fun getData(intent: Intent?) = intent?.getParcelableExtra<PunchAddTimeModel?>(PUNCH_TIME_EXTRA)
    }

    /**
     * First accessed in initView after setContentView; the initializer looks up the RecyclerView
     * and attaches the layout manager, decoration and this adapter to it.
     */
    private val adapter by lazy {
        val adapter1 = PunchAddTimeAdapter()
        adapter1.setOnChildClickListener(object : PunchAddTimeAdapter.OnChildClickListener {
            override fun onItemClick(view: View, position: Int) {
                when (view.id) {
                    // Removal has no guard here; an empty list is rejected later by the confirm
                    // checks.
                    R.id.tvDelete -> adapter1.removeData(position)

                    R.id.llWork -> {
                        // Only the hour and minute wheels are enabled, matching the "HH:mm" text
                        // read back in onTimeSelect.
                        TimePickerBuilder(this@PunchAddTimeActivity, object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View?) {
                                // Times stay zero-padded "HH:mm" strings, so plain string
                                // comparison follows clock order, e.g. "09:30" < "10:00".
                                val s = date.time.toDate("HH:mm")
                                // The begin time must be strictly earlier than this row's end when
                                // an end is set; an equal time is rejected.
                                if (!adapter1.data[position].end.isNullOrBlank()
                                    && s >= adapter1.data[position].end!!
                                ) {
                                    getString(R.string.working_time_can_not_be_later_than_off_work_time).showToast()
                                    return
                                }
                                // The begin time may equal but not precede the previous row's end;
                                // if that end is null, orEmpty gives "" and any time passes.
                                if (position > 0 && s < adapter1.data[position - 1].end.orEmpty()) {
                                    getString(R.string.work_time_should_be_later_than_last_shift).showToast()
                                    return
                                }
                                adapter1.data[position].begin = s
                                adapter1.notifyItemChanged(position)
                            }
                        }).setType(booleanArrayOf(false, false, false, true, true, false))
                            .setRangDate(Calendar.getInstance(), null)
                            .setDecorView(findViewById(android.R.id.content))
                            .build().show()
                    }

                    R.id.llDownWork -> {
                        TimePickerBuilder(this@PunchAddTimeActivity, object : OnTimeSelectListener {
                            override fun onTimeSelect(date: Date, v: View?) {
                                val s = date.time.toDate("HH:mm")
                                // The end must be strictly after this row's begin; a null begin
                                // becomes "", so any end is accepted.
                                if (s > adapter1.data[position].begin.orEmpty()) {
                                    // The last row has no following row to check. Otherwise the
                                    // end may equal the next row's begin but not pass it: with a
                                    // next begin of "13:00", "13:00" is accepted and "13:30" is
                                    // rejected.
                                    if (position < adapter1.itemCount - 1
                                        && s > adapter1.data[position + 1].begin.orEmpty()
                                    ) {
                                        getString(R.string.leave_work_earlier_than_last_shift).showToast()
                                        return
                                    }

                                    adapter1.data[position].end = s
                                    adapter1.notifyItemChanged(position)
                                } else {
                                    getString(R.string.after_work_hours_should_not_earlier).showToast()
                                }
                            }
                        }).setType(booleanArrayOf(false, false, false, true, true, false))
                            .setRangDate(Calendar.getInstance(), null)
                            .setDecorView(findViewById(android.R.id.content))
                            .build().show()
                    }

                    else -> {
                    }
                }
            }

        })

        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)

        // 10dp converted to pixels gives a transparent gap between rows, also drawn after the last
        // row.
        val thickness = DensityHelper.dip2px(this, 10F).toInt()
        RecyclerViewItemDecoration.Builder(this)
            .thickness(thickness)
            .lastLineVisible(true)
            .color(Color.TRANSPARENT)
            .create().let {
                findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(it)
            }

        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter1

        adapter1
    }

    /**
     * Each pair holds a label resource and a minute count; the minutes are stored in
     * workday.beforeTime and matched back to a label in initView.
     */
    val workTimeLimitItems = listOf(
        Pair(R.string._15_minutes_before_work, 15),
        Pair(R.string._30_minutes_before_work, 30),
        Pair(R.string.check_in_1_hour_before_work, 60),
        Pair(R.string.check_in_2_hour_before_work, 120),
        Pair(R.string.check_in_3_hour_before_work, 180),
    )

    /**
     * Same shape as workTimeLimitItems, feeding workday.afterTime.
     */
    val downWorkTimeLimitItems = listOf(
        Pair(R.string.check_in_within_1_hour_after_work, 60),
        Pair(R.string.check_in_within_2_hour_after_work, 120),
        Pair(R.string.check_in_within_3_hour_after_work, 180),
        Pair(R.string.check_in_within_4_hour_after_work, 240),
        Pair(R.string.check_in_within_6_hour_after_work, 360),
        Pair(R.string.check_in_within_8_hour_after_work, 480),
    )

    /**
     * Shared state read and changed by the click handlers, the confirm button and the check
     * methods.
     */
    var punchAddTimeModel: PunchAddTimeModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_add_punch_time)

        getString(R.string.sign_in_time).let(::initCenterTitle)
        setBorderEnable(false)
        initView()
    }

    private fun initView() {
        val punchAddTimeList = intent.getParcelableArrayListExtra<PunchAddTimeModel?>(PUNCH_TIME_LIST_EXTRA)
        punchAddTimeModel = getData(intent)
        // Edit mode: rows, working-day text and both limit labels come from the passed entry.
        if (punchAddTimeModel != null) {
            adapter.setData(punchAddTimeModel?.times)
            findViewById<TextView>(R.id.tvPunchWeek).text = PunchHelper.getAddress(punchAddTimeModel?.workday)

            // A stored beforeTime that matches no option leaves the label as the layout sets it.
            workTimeLimitItems.firstOrNull { it.second == punchAddTimeModel?.workday?.beforeTime }
                ?.let { findViewById<TextView>(R.id.tvWorkTimeLimit).setText(it.first) }
            downWorkTimeLimitItems.firstOrNull { it.second == punchAddTimeModel?.workday?.afterTime }
                ?.let { findViewById<TextView>(R.id.tvDownWorkTimeLimit).setText(it.first) }
        } else {
            // Empty text marks "no working day chosen"; confirm tests this text's length rather
            // than the model.
            findViewById<TextView>(R.id.tvPunchWeek).text = ""
            adapter.setData(PunchHelper.initTimeList().first())

            // Examples: empty list gives 1; last id 4 gives 5; a null last item or id, or no list
            // at all, gives null.
            val newPunchId = when {
                punchAddTimeList?.isEmpty() == true -> 1
                punchAddTimeList != null -> punchAddTimeList.last()?.id?.plus(1)
                else -> null
            }

            // In create mode workday starts null, so the limit selections below change only their
            // labels until a working day is returned from WorkingDayActivity.
            punchAddTimeModel = PunchAddTimeModel(
                id = newPunchId,
                workday = null,
                times = adapter.data,
            )
        }

        // The result replaces the model's workday and its displayed text; any result other than
        // RESULT_OK is ignored.
        findViewById<LinearLayout>(R.id.llPunchWeek).setOnClickListener {
            RxActivityResult.on(this)
                .startIntent(
                    WorkingDayActivity.initIntent(this, intent.getParcelableArrayListExtra<PunchAddTimeModel?>(
                        PUNCH_TIME_LIST_EXTRA),
                        getData(intent))
                )
                .subscribe {
                    when (it.resultCode()) {
                        Activity.RESULT_OK -> WorkingDayActivity.getintent(it.data()).let {
                            punchAddTimeModel?.workday = it
                            findViewById<TextView>(R.id.tvPunchWeek).text = PunchHelper.getAddress(it)
                        }

                        else -> {}
                    }
                }
        }

        findViewById<TextView>(R.id.tvAddPunchTime).setOnClickListener {
            // The argument passed to initTimeList depends on how many rows already exist: none,
            // one, or more.
            when (adapter.itemCount) {
                0 -> adapter.addData(PunchHelper.initTimeList().first())
                1 -> adapter.addData(PunchHelper.initTimeList(false).first())
                else -> adapter.addData(PunchHelper.initTimeList(null).first())
            }
        }

        findViewById<LinearLayout>(R.id.llWorkTimeLimit).setOnClickListener {
            BottomDialogHelper.showTextSelectDialog(this, workTimeLimitItems.map {
                getString(it.first)
            }) {
                // it is the index of the chosen text, which lines up with workTimeLimitItems
                // because the dialog got the mapped list in the same order.
                findViewById<TextView>(R.id.tvWorkTimeLimit).text = getString(workTimeLimitItems[it].first)
                // The safe call skips storing when workday is null, while the label still changes.
                punchAddTimeModel?.workday?.beforeTime = workTimeLimitItems[it].second
            }
        }

        findViewById<LinearLayout>(R.id.llDownWorkTimeLimit).setOnClickListener {
            BottomDialogHelper.showTextSelectDialog(this, downWorkTimeLimitItems.map {
                getString(it.first)
            }) {
                findViewById<TextView>(R.id.tvDownWorkTimeLimit).text = getString(downWorkTimeLimitItems[it].first)
                punchAddTimeModel?.workday?.afterTime = downWorkTimeLimitItems[it].second
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {

            // Copies the current rows first, so rows added or removed after initView are validated
            // and returned.
            punchAddTimeModel?.times = adapter.data
            // Checks run in order; the first failing one shows a toast and the screen stays open.
            when {
                findViewById<TextView>(R.id.tvPunchWeek).length() == 0 ->
                    getString(R.string.please_select_the_working_day).showToast()

                (punchAddTimeModel?.times == null || punchAddTimeModel?.times?.size == 0) ->
                    getString(R.string.please_keep_at_least_one_sign_in_time).showToast()

                // The model is non-null here, because a null model already matched the preceding
                // branch.
                punchAddTimeModel!!.times?.find { it?.begin.isNullOrBlank() || it?.end.isNullOrBlank() } != null ->
                    getString(R.string.please_set_the_sign_in_time).showToast()

                // The message shows the first shift's begin, the time the before-work limit is
                // measured from.
                !checkBeforeTime() ->  getString(R.string.work_time_limit, punchAddTimeModel?.times?.first()?.begin).showToast()
                !checkAfterTiem() ->  getString(R.string.down_work_time_limit, punchAddTimeModel?.times?.last()?.end).showToast()

                else -> {
                    setResult(Activity.RESULT_OK, Intent().putExtra(PUNCH_TIME_EXTRA, punchAddTimeModel))
                    finish()
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * True when no after-work limit is set (null or 0); otherwise the last end must leave at least
     * that many minutes before "24:00". With an end of "20:00": 1440 - 1200 = 240, so 240 passes
     * and 360 fails.
     */
    fun checkAfterTiem(): Boolean {
        val time = punchAddTimeModel?.workday?.afterTime
        return if (time == null || time == 0) true
        else
            checkTimeEnough(punchAddTimeModel?.times?.last()?.end, "24:00", time)
    }

    /**
     * True when no before-work limit is set; otherwise the first begin must be at least that many
     * minutes after "00:00". With a begin of "00:30", a 60-minute limit fails because 30 < 60.
     */
    fun checkBeforeTime(): Boolean {
        val time = punchAddTimeModel?.workday?.beforeTime
        return if (time == null || time == 0) true
        else
            checkTimeEnough("00:00", punchAddTimeModel?.times?.first()?.begin, time)
    }

    /**
     * Converts both "H:mm" strings to minutes since midnight ("24:00" gives 1440) and compares
     * their difference with duration. Any text that doesn't split into exactly two parts returns
     * false, and a non-numeric part makes toInt throw NumberFormatException.
     */
    fun checkTimeEnough(startTime: String?, endTime: String?, duration: Int): Boolean {
        val hm = startTime?.split(":")
        return if (hm?.size == 2) {
            val startMinutes = hm[0].toInt() * 60 + hm[1].toInt()
            val hm2 = endTime?.split(":")
            if (hm2?.size == 2) {
                val endMinutes = hm2[0].toInt() * 60 + hm2[1].toInt()
                endMinutes - startMinutes >= duration
            } else {
                false
            }
        } else {
            false
        }
    }
}
