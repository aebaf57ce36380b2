/*
 * Lets the user edit a task's repeat settings and saves them to the server. onCreate reads the
 * Task from the launching intent and shows its loopModel in the radio group, the interval picker
 * and the weekday or month-day check boxes. It then attaches listeners that write every change
 * straight back into task.loopModel. The picked weekday and month-day numbers live in weekList and
 * monthList, and loopModel.info points at whichever list the current custom mode uses. Confirm
 * sends loopModel through setTaskLoop and, on success, returns the updated task to the caller and
 * closes.
 */
package com.renvaria.desk.project

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import co.rendara.base.activity.BaseToolbarActivity
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.renvaria.R
import com.renvaria.core.entity.Task
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_task_cycle_setting.*
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TaskCycleSettingActivity : BaseToolbarActivity() {
    /**
     * Read on first use in onCreate through getTask, which uses the same key that initIntent
     * writes.
     */
    val task by lazy { getTask(intent) }
    /**
     * Picked weekday numbers, counted from 1 in llWeek child order; they stay in tap order until
     * confirm sorts them.
     */
    private lateinit var weekList: ArrayList<Int>
    /**
     * Picked month-day numbers, counted from 1 row by row across llMonth.
     */
    private lateinit var monthList: ArrayList<Int>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_cycle_setting)
        title = getString(R.string.set_cycling)
        // The existing info is copied and info is pointed at the copy, so later check box edits to
        // weekList also change what gets sent. With any other customType the list starts empty.
        weekList = if (task.loopModel?.customType == 2) {
            val info = task.loopModel?.info ?: arrayListOf()
            ArrayList(info).apply{
                task.loopModel?.info = this
            }
        } else {
            arrayListOf()
        }
        monthList = if (task.loopModel?.customType == 3) {
            val info = task.loopModel?.info ?: arrayListOf()
            ArrayList(info).apply{
                task.loopModel?.info = this
            }
        } else {
            arrayListOf()
        }

        // Radio positions 0 to 6 match loopModel.type. The buttons are checked here, before the
        // listeners below are attached, so loading the task writes nothing back.
        when(task.loopModel?.type) {
            0->rbNoCycle.isChecked=true
            1->rbDay.isChecked=true
            2->rbWeek.isChecked=true
            3->rbMonth.isChecked=true
            4->rbYear.isChecked=true
            5->rbWeekDay.isChecked=true
            6->rbCustom.isChecked=true
        }

        // A custom task with no custom settings defaults to weekly, with info pointing at
        // weekList.
        if (task.loopModel?.type == 6) {
            llCustom.visibility = View.VISIBLE
            if (task.loopModel?.customType == null) {
                task.loopModel?.customType = 2
            }
            if (task.loopModel?.info == null) {
                task.loopModel?.info = weekList
            }
        }

        if (task.loopModel?.customType == 3) {
            tvRepeatedCycles.text = getString(R.string.monthly)
            llWeek.visibility = View.GONE
            llMonth.visibility = View.VISIBLE
            // Days are stored 1-based, seven per row
            for (i in monthList) {
                // Day 10 gives row (10-1)/7 = 1 and column (10-1)%7 = 2, the reverse of the
                // formula used in the month listeners.
                val row = llMonth.getChildAt((i - 1) / 7) as LinearLayout
                val frameLayout = row.getChildAt((i - 1) % 7) as FrameLayout
                (frameLayout.getChildAt(0) as CheckBox).apply {
                    isChecked = true
                }
            }
        } else {
            tvRepeatedCycles.text = getString(R.string.weekly)
            llWeek.visibility = View.VISIBLE
            llMonth.visibility = View.GONE
            // Weekday n is the n-th child of llWeek, so n=1 checks the first box.
            for (i in weekList) {
                (llWeek.getChildAt(i - 1) as FrameLayout).apply {
                    val checkBox = this.getChildAt(0) as CheckBox
                    checkBox.isChecked = true
                }
            }
        }
        // Animates visibility changes of llContainer's children.
        llContainer.layoutTransition = LayoutTransition()

        // The picker is built on the first tap and reused after that; the click listener captures
        // this local var.
        var pvOptions: OptionsPickerView<String>? = null
        llRepeatedInterval.setOnClickListener {
            if (pvOptions == null) {
                val niceList = arrayListOf("1", "2", "3", "4", "5", "6", "7")
                pvOptions = OptionsPickerBuilder(
                    this,
                    OnOptionsSelectListener { options1, _, _, _ ->
                        tvRepeatedInterval.text = niceList[options1]
                        // The interval is stored as the chosen text, so picking the third row
                        // stores "3".
                        task.loopModel?.interval = niceList[options1]
                    }).build()
                pvOptions!!.setPicker(niceList)
            }
            pvOptions!!.show()
        }

        llRepeatedCycles.setOnClickListener {// 设置周期
            // The positive button means weekly and the negative means monthly. Switching only
            // repoints info, so both lists keep their checks, and switching back restores the
            // earlier picks.
            AlertDialog.Builder(this)
                .setTitle("设置周期")
                .setCancelable(false)
                .setPositiveButton(R.string.weekly) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    llWeek.visibility = View.VISIBLE
                    llMonth.visibility = View.GONE
                    tvRepeatedCycles.setText(R.string.weekly)
                    task.loopModel?.customType = 2
                    task.loopModel?.info = weekList
                }
                .setNegativeButton(R.string.monthly) { dialogInterface, _ ->
                    dialogInterface.dismiss()
                    llWeek.visibility = View.GONE
                    llMonth.visibility = View.VISIBLE
                    tvRepeatedCycles.setText(R.string.monthly)
                    task.loopModel?.customType = 3
                    task.loopModel?.info = monthList
                }
                .create().show()
        }

        //改变循环类型
        for (i in 0 until rgCycle.childCount) {
            (rgCycle.getChildAt(i) as RadioButton)
               .setOnCheckedChangeListener { _, checked ->
                   if (checked) {
                       // The button's child index becomes the type, so rgCycle's children must
                       // stay in the 0 to 6 order used above. Only the newly checked button writes
                       // the type.
                       task.loopModel?.type = i
                   }
                   // Leaving custom hides llCustom but keeps customType and info. Entering custom
                   // applies the same weekly default as on load.
                   if (i == 6) {
                       llCustom.visibility = if (checked) {
                           View.VISIBLE
                       } else {
                           View.GONE
                       }
                       if (task.loopModel?.customType == null) {
                           task.loopModel?.customType = 2
                       }
                       if (task.loopModel?.info == null) {
                           task.loopModel?.info = weekList
                       }
                   }
               }
        }

        //星期
        for (i in 0 until llWeek.childCount) {
            (llWeek.getChildAt(i) as FrameLayout).apply {
                val checkBox: CheckBox = this.getChildAt(0) as CheckBox
                checkBox.apply {
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            // Numbers are appended in tap order; sorting happens at confirm.
                            weekList.add(i + 1)
                        } else {
                            // With an Int argument, Kotlin's remove on this list removes by value,
                            // so unchecking day 3 removes the number 3, not the item at index 3.
                            weekList.remove(i + 1)
                        }
                    }
                }
            }
        }
        //月份
        for (i in 0 until llMonth.childCount) {
            (llMonth.getChildAt(i) as LinearLayout).apply row@{
                for (j in 0 until this.childCount) {
                    (this.getChildAt(j) as FrameLayout).apply {
                        val checkBox: CheckBox = this.getChildAt(0) as CheckBox
                        checkBox.apply {
                            setOnCheckedChangeListener { _, isChecked ->
                                if (isChecked) {
                                    // Row i and column j give i times the row's child count plus j
                                    // plus 1. For example, row 2, column 0 with seven per row
                                    // gives day 15.
                                    monthList.add(i*this@row.childCount+j+1)
                                } else {
                                    monthList.remove(i*this@row.childCount+j+1)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_confirm, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_confirm -> {
                // Sorts info in place. When info is weekList or monthList, that list is sorted
                // too, so taps 5, 1, 3 are sent as 1, 3, 5.
                task.loopModel?.info?.sort()
                // The request runs asynchronously. This method returns through super at once, and
                // the activity stays open until onSuccess.
                Net.getService(Service::class.java)
                    .setTaskLoop(task.id, RequestBodyHelper.createJsonBody(task.loopModel))
                    .compose(RxSchedulersHelper.network())
                    .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                        override fun onSuccess(t: BaseNetworkRequest) {
                            // The caller gets the edited task under the "task" key, so getTask can
                            // read the result intent as well.
                            setResult(Activity.RESULT_OK, Intent().putExtra("task", task))
                            finish()
                        }
                    })
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val TASK_KEY = "task"

        /**
         * Builds the launch intent; task may be null.
         */
        fun initIntent(context: Context, task: Task?): Intent {
            return Intent(context, TaskCycleSettingActivity::class.java).apply {
                putExtra(TASK_KEY, task)
            }
        }

        /**
         * Reads the task stored by initIntent or by onSuccess, which use the same key.
         */
        fun getTask(data: Intent): Task {
            return data.getParcelableExtra(TASK_KEY)
        }
    }
}
