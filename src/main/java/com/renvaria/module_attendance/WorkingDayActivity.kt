/*
 * Lets the user choose the weekdays for one punch time and hands the choice back to the caller as
 * a Workday. The caller builds the launch intent with initIntent, passing the list of punch times
 * and the one being edited. initView asks PunchHelper which days are already taken and locks those
 * boxes, then ticks the days from the edited model. Pressing back packs the seven box states into
 * a Workday under WEEK_DAY_EXTRA, and the caller reads it with getintent.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.CheckBox
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.core.model.AttendanceSettingModel.Workday
import com.renvaria.core.model.PunchAddTimeModel
import com.renvaria.module_attendance.helper.PunchHelper

class WorkingDayActivity : BaseToolbarActivity() {
  companion object {
    private const val PUNCH_TIME_LIST_EXTRA = "punch_time_list"
    private const val PUNCH_TIME_EXTRA = "punch_time"
    private const val WEEK_DAY_EXTRA = "week_day"

    /**
     * Builds the launch intent from the full punch-time list and the model being edited; when the
     * model is left null, every box starts unchecked.
     */
    fun initIntent(
      context: Context,
      punchAddTimeList : ArrayList<PunchAddTimeModel>?,
      punchAddTimeModel: PunchAddTimeModel? = null
    ) = Intent(context, WorkingDayActivity::class.java)
        .putExtra(PUNCH_TIME_LIST_EXTRA, punchAddTimeList)
        .putExtra(PUNCH_TIME_EXTRA, punchAddTimeModel)

    /**
     * Reads the Workday that onBackPressed stores in the result intent, meaning the intent given
     * back to the caller and not this activity's launch intent; it returns null if the extra is
     * absent.
     */
    fun getintent(intent: Intent) = intent.getParcelableExtra<Workday>(WEEK_DAY_EXTRA)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_working_day)
    initCenterTitle(getString(R.string.working_day_seting))
    setBorderEnable(false)
    initView()
  }

  private fun initView() {
    val punchAddTimeList = intent.getParcelableArrayListExtra<PunchAddTimeModel>(PUNCH_TIME_LIST_EXTRA)
    val punchAddTimeModel = intent.getParcelableExtra<PunchAddTimeModel>(PUNCH_TIME_EXTRA)
    // Days already taken by other punch times can't be picked again
    val punchHasPickDay = PunchHelper.getWeekArray(punchAddTimeList, punchAddTimeModel)
    // Days are tested against the taken set as 1 for Monday through 7 for Sunday. Enabled and
    // checked are set separately, so a day can show as both checked and locked: with a taken set
    // of {1, 5} and mon=true on the model, Monday is ticked but disabled and Friday is unticked
    // and disabled.
    findViewById<CheckBox>(R.id.cbMonday)
        .apply {
          isEnabled = punchHasPickDay.contains(1).not()
        }.isChecked = punchAddTimeModel?.workday?.mon ?: false
    findViewById<CheckBox>(R.id.cbTuesday)
        .apply {
          isEnabled = punchHasPickDay.contains(2).not()
        }.isChecked = punchAddTimeModel?.workday?.tue ?: false
    findViewById<CheckBox>(R.id.cbWednesday)
        .apply {
          isEnabled = punchHasPickDay.contains(3).not()
        }.isChecked = punchAddTimeModel?.workday?.wed ?: false
    findViewById<CheckBox>(R.id.cbThursday)
        .apply {
          isEnabled = punchHasPickDay.contains(4).not()
        }.isChecked = punchAddTimeModel?.workday?.thu ?: false
    findViewById<CheckBox>(R.id.cbFriday)
        .apply {
          isEnabled = punchHasPickDay.contains(5).not()
        }.isChecked = punchAddTimeModel?.workday?.fri ?: false
    findViewById<CheckBox>(R.id.cbSaturday)
        .apply {
          isEnabled = punchHasPickDay.contains(6).not()
        }.isChecked = punchAddTimeModel?.workday?.sat ?: false
    findViewById<CheckBox>(R.id.cbSunday)
        .apply {
          isEnabled = punchHasPickDay.contains(7).not()
        }.isChecked = punchAddTimeModel?.workday?.sun ?: false
  }

  /**
   * The result is built only here, from the boxes' current states. setResult runs before
   * super.onBackPressed so that the RESULT_OK intent is already attached when the activity
   * finishes.
   */
  override fun onBackPressed() {
    setResult(
        Activity.RESULT_OK,
        Intent().putExtra(
            WEEK_DAY_EXTRA,
            Workday(
                mon = findViewById<CheckBox>(R.id.cbMonday).isChecked,
                tue = findViewById<CheckBox>(R.id.cbTuesday).isChecked,
                wed = findViewById<CheckBox>(R.id.cbWednesday).isChecked,
                thu = findViewById<CheckBox>(R.id.cbThursday).isChecked,
                fri = findViewById<CheckBox>(R.id.cbFriday).isChecked,
                sat = findViewById<CheckBox>(R.id.cbSaturday).isChecked,
                sun = findViewById<CheckBox>(R.id.cbSunday).isChecked
            )
        )
    )
    super.onBackPressed()
  }
}
