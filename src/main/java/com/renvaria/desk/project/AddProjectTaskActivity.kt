/*
 * Collects a new task's title, description, assignee, priority and deadline for one project panel
 * and hands them to the presenter, which sends them. On success it returns the created task to the
 * caller and closes. Callers launch the screen with initIntent and read the result with getData,
 * which share TASK_KEY. The add button is enabled only while the title is non-blank and both
 * assignee and deadline are set. The title watcher, the member picker result and the deadline
 * picker each recheck this. The priority dialog and time picker are built on first tap and reused.
 */
package com.renvaria.desk.project

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import co.rendara.base.activity.BaseToolbarActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.activity.UserListActivity
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.User

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_project_task.*

import org.norridor.common.kxt.loadUrl

import rx_activity_result2.RxActivityResult

class AddProjectTaskActivity : BaseToolbarActivity(), AddProjectTaskContract.View {
    companion object {
        private const val PROJECT_ID_KEY = "project_id"
        private const val PANEL_ID_KEY = "panel_id"
        private const val PROJECT_MEMBERS_KEY = "project_members"

        private const val TASK_KEY = "task_id"

        /**
         * These keys are read back in onCreate and in the add button's click handler.
         */
        fun initIntent(context: Context?, projectId: Long?, panelId: Long?, members: ArrayList<User>?): Intent =
            Intent(context, AddProjectTaskActivity::class.java)
                    .putExtra(PROJECT_ID_KEY, projectId)
                    .putExtra(PANEL_ID_KEY, panelId)
                    .putExtra(PROJECT_MEMBERS_KEY, members)

        /**
         * Reads the task that onAddTaskSuccess stored under TASK_KEY; returns null when data is
         * null.
         */
        fun getData(data: Intent?): Task? = data?.getParcelableExtra(TASK_KEY)
    }

    /**
     * The getter creates the presenter on first access and keeps it in the backing field, passing
     * this activity as its view.
     */
    private var presenter: AddProjectTaskPresenter? = null
        get() {
            if (field == null) {
                field = AddProjectTaskPresenter(this)
            }
            return field
        }

    /**
     * Set only by setExecutor; the add click unwraps it with !!, relying on the button being
     * enabled only once it is set.
     */
    var assigneeId: Long? = null
    /**
     * Star count, starting at 1; the priority dialog sets it to the 1-based index of the tapped
     * row.
     */
    var priority: Int = 1
    private var startTime: Long? = null
    /**
     * Epoch milliseconds of the picked date.
     */
    var deadline: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_project_task)
        setTitle(getString(R.string.add_a_task))

        etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The watcher fires only on title edits, so the picker callbacks below recheck the
                // other two conditions themselves.
                if (!s.isNullOrBlank() && assigneeId != null && deadline != null) {
                    btnAddTask.isEnabled = true
                } else {
                    btnAddTask.isEnabled = false
                }
            }
        })

        //project members
        val projectMembers = intent.getParcelableArrayListExtra<User>(PROJECT_MEMBERS_KEY)
        //有且只有一个项目成员，默认执行人
        if (projectMembers?.size == 1) {
            // With exactly one member, no click listener is attached to llExecutor, so this preset
            // assignee cannot be changed.
            setExecutor(projectMembers.firstOrNull())
        } else {
            llExecutor.setOnClickListener {
                // Opens UserListActivity with the member list; results other than RESULT_OK leave
                // the current assignee unchanged.
                RxActivityResult.on(this)
                        .startIntent(UserListActivity.initIntent(this, projectMembers))
                        .subscribe {
                            if (it.resultCode() == Activity.RESULT_OK) {
                                val user = UserListActivity.getData(it.data())
                                setExecutor(user)

                                btnAddTask.isEnabled = !etTitle.text!!.isBlank() && deadline != null
                            }

                        }
            }
        }

        // Held in a local captured by the click listener, so the dialog is inflated once and shown
        // again on later taps.
        var bottomDialog: BottomDialog? = null
        llPriorityItem.setOnClickListener {
            if (bottomDialog == null) {
                val llPriorityView = View.inflate(this, R.layout.dialog_bottom_priority, null) as LinearLayout
                llPriorityView.layoutTransition = LayoutTransition()
                // Child rows map to priorities 1..childCount; tapping the third row sets priority
                // 3 and draws three stars.
                for (i in 1..llPriorityView.childCount) {
                    llPriorityView.getChildAt(i - 1).setOnClickListener {
                        priority = i
                        // Clearing first makes the star count equal the new priority instead of
                        // adding to the old stars.
                        llPriority.removeAllViews()
                        for (n in 1..priority) {
                            val iv = ImageView(this)
                            iv.setImageResource(R.drawable.ic_star_yellow)
                            llPriority.addView(iv)
                        }
                        bottomDialog?.dismiss()
                    }
                }


                bottomDialog = BottomDialog(llPriorityView)
            }
            bottomDialog?.show()
        }

        // Formats the deadline as year-month-day hours:minutes for tvDeadline.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        var deadlineTimePickerView: TimePickerView? = null
        llDeadline.setOnClickListener {
            if (deadlineTimePickerView == null) {
                deadlineTimePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                    deadline = date.time
                    tvDeadline.text = sdf.format(date)

                    btnAddTask.isEnabled = !etTitle.text!!.isBlank() && assigneeId != null
                })
                        .setType(booleanArrayOf(true, true, true, true, true, false)) // 选择时分
                        .setRangDate(Calendar.getInstance(), null)
                        .setDecorView(findViewById(android.R.id.content))
                        .build()
            }
            deadlineTimePickerView?.show()
        }

        btnAddTask.setOnClickListener {
            // Missing project or panel ids fall back to 0.
            presenter?.addTask(
                    intent.getLongExtra(PROJECT_ID_KEY, 0),
                    intent.getLongExtra(PANEL_ID_KEY, 0),
                    etTitle.text.toString(),
                    etDescribe.text.toString(),
                    assigneeId!!,
                    priority,
                    startTime,
                    deadline
            )
        }
    }

    /**
     * A null user clears assigneeId but still shows the avatar view.
     */
    fun setExecutor(user: User?) {
        assigneeId = user?.id
        ivAvatar.visibility = View.VISIBLE
        ivAvatar.loadUrl(user?.avatar)
        tvExecutor.text = user?.name
    }

    override fun onAddTaskSuccess(operateTask: OperateTask) {
        // Stores the created task under TASK_KEY, where getData reads it.
        setResult(Activity.RESULT_OK, Intent().putExtra(TASK_KEY, operateTask.task))
        finish()
    }
}
