/*
 * Screen for creating a schedule entry: the user types a title, picks start and end times with
 * wheel pickers, and chooses importance, repeat and reminder from bottom sheets whose rows are
 * turned into codes by their position. Each picker builder and dialog is made on first tap and
 * then reused, held in local variables that the click listeners capture. The create button is
 * re-enabled by title edits or end-time picks only when the title is non-blank and an end time is
 * set. Pressing it shows a loading dialog and hands every field to the presenter, which calls back
 * onNetRequestComplete and, on success, onCreateScheduleSuccess.
 */
package com.renvaria.desk.schedule

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import co.rendara.base.activity.BaseToolbarActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_create_schedule.*

import org.norridor.common.helper.SoftInputHelper

class CreateScheduleActivity : BaseToolbarActivity(), CreateScheduleContract.View {

    private var presenter: CreateSchedulePresenter? = null
    /**
     * Creates the presenter on first use and caches it, so every later call reaches the same
     * instance.
     */
    private fun getPresenter() = presenter ?: CreateSchedulePresenter(this).also { presenter = it }

    /**
     * Start defaults to the moment the screen is created, while end stays null until picked, which
     * keeps the create button from being enabled by title edits alone.
     */
    private var startTime: Date = Date()
    private var endTime: Date? = null
    /**
     * These three hold the position of the chosen dialog row, with reminder row 6 remapped, and
     * stay 0 if the user never opens the dialog.
     */
    private var importance = 0
    private var repeatType = 0
    private var remindType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_schedule)
        initCenterTitle(getString(R.string.create_agenda))
        setBorderEnable(false)

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Both conditions are needed, so typing a title before picking an end time leaves
                // the button disabled.
                btnCreate.isEnabled = !s.isNullOrBlank() && endTime != null
            }
        })

        // Puts two tab characters between the date and the minute-precision time shown in both
        // time labels.
        val format = SimpleDateFormat("yyyy-MM-dd\t\tHH:mm")
        tvStartTime.text = format.format(startTime)
        // Local to onCreate but captured by the listener, so the builder survives across taps.
        var builder: TimePickerBuilder? = null
        llStartTime.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (builder == null) {
                // The type flags show year, month, day, hour and minute and hide seconds.
                builder = TimePickerBuilder(this@CreateScheduleActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        startTime = date!!
                        tvStartTime.text = format.format(startTime)
                    }
                }).setType(booleanArrayOf(true, true, true, true, true, false))
                        .setDecorView(findViewById(android.R.id.content))
            }
            val start = Calendar.getInstance()
            start.time = startTime
            // The lower bound is the current start with no upper bound, so after moving the start
            // later the user cannot pick an earlier start again.
            builder?.setRangDate(start, null)
            // A new picker is built from the reused builder on every tap, so the range and date
            // set just above take effect.
            val timePicker = builder?.build()
            timePicker?.setDate(start)
            timePicker?.show()
        }

        var endBuilder: TimePickerBuilder? = null
        llEndTime.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (endBuilder == null) {
                endBuilder = TimePickerBuilder(this@CreateScheduleActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date?, v: View?) {
                        endTime = date
                        tvEndTime.text = format.format(endTime)
                        // Only the title is checked here because endTime has just been set.
                        btnCreate.isEnabled = !etTitle.text!!.isBlank()
                    }
                }).setType(booleanArrayOf(true, true, true, true, true, false))
                        .setDecorView(findViewById(android.R.id.content))
            }
            val start = Calendar.getInstance()
            start.time = startTime
            // The end picker cannot go earlier than the start time as it stands at the moment of
            // the tap.
            endBuilder?.setRangDate(start, null)

            val end = Calendar.getInstance()
            // With no end time yet, the wheel opens at the current moment.
            endTime?.let { end.time = it }
            val timePicker = endBuilder?.build()
            timePicker?.setDate(end)
            timePicker?.show()
        }

        var bottomDialog: BottomDialog? = null
        llImportance.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (bottomDialog == null) {
                val cancelDialogView =
                        View.inflate(this@CreateScheduleActivity, R.layout.dialog_bottom_importance, null) as LinearLayout
                // Row position becomes the stored code, so reordering rows in the layout changes
                // the values sent.
                val count = cancelDialogView.childCount
                for (index in 0 until count) {
                    val v = cancelDialogView.getChildAt(index)
                    v.setOnClickListener {
                        // Tapping the third row, for example, stores 2, shows the urgent text and
                        // the second accent color.
                        importance = index
                        // Regular and any unexpected index keep the primary color.
                        var color: Int = R.color.colorPrimary
                        val text = getString(
                                when (index) {
                                    0 -> R.string.regular
                                    1 -> {
                                        color = R.color.color_FFC800
                                        R.string.important
                                    }
                                    2 -> {
                                        color = R.color.color_FF6379
                                        R.string.urgent
                                    }
                                    else -> R.string.regular
                                }
                        )
                        tvImportance.text = text
                        ivImportance.setImageResource(color)
                        // The dialog variable is already assigned by the time a row can be tapped,
                        // since it is set before the first show.
                        bottomDialog?.dismiss()
                    }
                }
                bottomDialog = BottomDialog(cancelDialogView)
            }
            bottomDialog?.show()
        }

        var repeatDialog: BottomDialog? = null
        llRepeat.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (repeatDialog == null) {
                val cancelDialogView =
                        View.inflate(this, R.layout.dialog_bottom_repeat, null) as LinearLayout
                val count = cancelDialogView.childCount
                for (index in 0 until count) {
                    val v = cancelDialogView.getChildAt(index)
                    v.setOnClickListener {
                        // Row 0 and any index above 4 show the not-repeat text, but the raw index
                        // is still stored.
                        repeatType = index
                        val text = getString(
                                when (index) {
                                    1 -> R.string.daily
                                    2 -> R.string.weekly
                                    3 -> R.string.monthly
                                    4 -> R.string.yearly
                                    else -> R.string.not_repeat
                                }
                        )
                        tvRepeat.text = text
                        repeatDialog?.dismiss()
                    }
                }
                repeatDialog = BottomDialog(cancelDialogView)
            }
            repeatDialog?.show()
        }

        var remindDialog: BottomDialog? = null
        llRemind.setOnClickListener {
            SoftInputHelper.closeSoftKeyboard(it)
            if (remindDialog == null) {
                val cancelDialogView =
                        View.inflate(this, R.layout.dialog_bottom_remind, null) as LinearLayout
                val count = cancelDialogView.childCount
                for (index in 0 until count) {
                    val v = cancelDialogView.getChildAt(index)
                    v.setOnClickListener {
                        // the "one week ahead" entry is sent to the server as type 7
                        remindType = if (index == 6) 7 else index
                        // Rows 0 to 6 each map to their own text; the fallback reuses the
                        // not-repeat string.
                        val text = getString(
                                when (index) {
                                    0 -> R.string.no_reminder
                                    1 -> R.string.when_the_event_occurs
                                    2 -> R.string.ten_minutes_ahead
                                    3 -> R.string.thirty_minutes_ahead
                                    4 -> R.string.one_hour_ahead
                                    5 -> R.string.one_day_ahead
                                    6 -> R.string.one_week_ahead
                                    else -> R.string.not_repeat
                                }
                        )
                        tvRemind.text = text
                        remindDialog?.dismiss()
                    }
                }
                remindDialog = BottomDialog(cancelDialogView)
            }
            remindDialog?.show()
        }

        btnCreate.setOnClickListener {
            showLoadingDialog()
            // Disabled so repeated taps cannot submit again while the request is in flight;
            // onNetRequestComplete turns it back on.
            btnCreate.isEnabled = false
            getPresenter()?.createSchedule(BaseParameters.companyId, etTitle.text.toString(), startTime, endTime, importance, repeatType, remindType)
        }
    }

    override fun onNetRequestComplete() {
        // Re-enables the button without rechecking title or end time.
        btnCreate.isEnabled = true
        dismissLoadingDialog()
    }

    override fun onCreateScheduleSuccess() {
        // Reports success to a caller that started this screen for a result before closing it.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {
        /**
         * Uses plain startActivity, so a caller launching through here gets no result back.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, CreateScheduleActivity::class.java))
        }
    }
}
