/*
 * Shows a task's participants, reminder time, repeat cycle and priority as stars, and lets the
 * user change them or delete the task. The task and the team members arrive in the launch intent.
 * Each edit sends its own network request, and only on success does it update the local task copy,
 * the row's text and the isModify flag. finish() returns the updated task with RESULT_OK once any
 * edit has succeeded. When task.status is 1, no click handlers are installed and the screen is
 * read-only.
 */
package com.renvaria.desk.project

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.activity.UserMultipleSelectListActivity
import com.renvaria.core.entity.LoopModel
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskPriority
import com.renvaria.core.entity.User
import com.renvaria.core.model.TaskParticipantModel
import com.renvaria.core.service.Service
import java.util.Calendar
import java.util.Date
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.kxt.toDate
import org.norridor.common.util.ListUtils
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import rx_activity_result2.RxActivityResult

///任务更多设置
class TaskMoreSettingsActivity : BaseToolbarActivity() {

    /**
     * Local copy read from the intent; each successful request mutates it, and finish() sends it
     * back to the caller.
     */
    private lateinit var task: Task
    /**
     * Set to true by every successful edit and read only in finish(); deleting clears it again.
     */
    private var isModify = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_more_settings)
        initCenterTitle(getString(R.string.task_settings))
        setBorderEnable(false)

        // Reads TASK_KEY, so the caller must have passed a task through initIntent.
        task = getData(intent)
        //创建者本身属于参与者，不算入参与者
        val creatorId = task.creatorId
        // Null when the creator is absent from userList, and then the creator is not re-added
        // after a new selection.
        val creator = task.userList?.firstOrNull { it?.id == creatorId }
        // The creator is removed from the picker's list so the creator can never be deselected.
        val members =
            ArrayList(intent.getParcelableArrayListExtra<User>(MEMBERS_KEY).filter { it.id != creatorId })
        val taskUsers = task.userList

        //进一步判断：是否能修改
        if (task.status != 1) {
            // Selection flags are rebuilt on every click from task.userList, which is replaced
            // after each saved change. For example, userList [creator, 5, 7] and members [5, 7, 9]
            // give 5 and 7 checked and 9 unchecked.
            findViewById<LinearLayout>(R.id.llParticipants).setOnClickListener {
                //参与者可以修改，但是创建者不可修改
                val selectedUsers =
                    ArrayList(task.userList?.filter { it?.id != creatorId } ?: listOf())
                members.forEach {
                    it.isSelected = false
                    selectedUsers.forEach { selected ->
                        if (it.id == selected?.id) {
                            it.isSelected = true
                        }
                    }
                }

                // Opens the multi-select list with the current participants pre-checked and waits
                // for its result.
                RxActivityResult.on(this)
                    .startIntent(UserMultipleSelectListActivity.initIntent(this, members))
                    .subscribe {
                        // A cancelled pick sends nothing and leaves the participants unchanged.
                        if (it.resultCode() == Activity.RESULT_OK) {
                            val selectedList = arrayListOf<User?>()
                            val users = UserMultipleSelectListActivity.getData(it.data())
                            // A null result is treated as empty, so the request then carries only
                            // the creator, if one was found.
                            selectedList.addAll(users ?: arrayListOf())
                            //选中之后需要把创建者加回去。
                            creator?.let { creator ->
                                selectedList.add(0, creator)
                            }
                            // Sends the participant ids in display order, with the creator first.
                            Net.getService(Service::class.java)
                                .modifyTaskParticipant(
                                    RequestBodyHelper.createJsonBody(
                                        TaskParticipantModel(
                                            task.id,
                                            selectedList.map { user -> user?.id } as ArrayList<Long?>
                                        )
                                    )
                                )
                                .compose(RxSchedulersHelper.network())
                                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                    // The text and the task are updated only here, so a failed
                                    // request leaves the old participants shown.
                                    override fun onSuccess(t: BaseNetworkRequest) {
                                        setParticipants(selectedList)
                                        task.userList = selectedList
                                        isModify = true
                                    }
                                })
                        }
                    }
            }

            //任务优先级
            var priorityDialog: BottomDialog? = null
            // The dialog is built on the first click and reused afterwards, because the captured
            // variable lives as long as this listener.
            findViewById<LinearLayout>(R.id.llPriorityItem).setOnClickListener {
                if (priorityDialog == null) {
                    val priorityDialogView: LinearLayout =
                        View.inflate(
                            this,
                            R.layout.dialog_bottom_priority,
                            null
                        ) as LinearLayout
                    // Animates changes to the dialog rows.
                    priorityDialogView.layoutTransition = LayoutTransition()

                    val childCount = priorityDialogView.childCount
                    // The priority sent is the row's 1-based position in the layout: the first row
                    // sends 1 and the third sends 3, so row order defines the value.
                    for (priority in 1..childCount) {
                        val childAt = priorityDialogView.getChildAt(priority - 1)
                        childAt.setOnClickListener {
                            // The request starts, and the dialog is dismissed straight away
                            // without waiting for the reply.
                            Net.getService(Service::class.java)
                                .modifyTaskDetails(task.id, RequestBodyHelper.createJsonBody(TaskPriority(priority)))
                                .compose(RxSchedulersHelper.network())
                                .subscribe(object : BaseNetworkObserver<OperateTask>() {
                                    override fun onSuccess(t: OperateTask) {
                                        isModify = true
                                        // Takes the priority from the server's reply rather than
                                        // from the clicked row.
                                        task.priority = t.task.priority
                                        setPriority(task.priority)
                                    }
                                })

                            // Runs whatever the request's outcome.
                            priorityDialog?.dismiss()
                        }
                    }

                    priorityDialog = BottomDialog(priorityDialogView)
                }
                priorityDialog?.show()
            }

            // Built on the first custom choice and kept for later clicks, so its settings are
            // applied only once.
            var timePickerView: TimePickerView? = null
            findViewById<LinearLayout>(R.id.llRemindTime).setOnClickListener {
                // A non-blank reminder text preselects option 1 (custom); blank text preselects
                // option 0 (no reminder).
                val isCustomSelect = !findViewById<TextView>(R.id.tvRemindTime).text.isBlank()

                BottomDialogHelper.showCheckBoxSelectDialog(
                    this,
                    if (isCustomSelect) 1 else 0,
                    arrayListOf(
                        Pair(getString(R.string.no_reminder), ""),
                        Pair(
                            getString(R.string.user_defined),
                            findViewById<TextView>(R.id.tvRemindTime).text.toString()
                        )
                    )
                ) {
                    // Option 0 sends a null time, which clears the reminder.
                    if (it == 0) {
                        setRemindTime(null)
                    } else {
                        if (timePickerView == null) {
                            // The picker shows year, month, day, hour and minute, hides seconds,
                            // starts its range at the current time and attaches to the content
                            // root. The chosen Date is passed on as epoch milliseconds.
                            timePickerView =
                                TimePickerBuilder(
                                    this,
                                    OnTimeSelectListener { date, _ ->
                                        setRemindTime(date.time)
                                    }
                                )
                                    .setType(booleanArrayOf(true, true, true, true, true, false))
                                    .setRangDate(Calendar.getInstance(), null)
                                    .setDecorView(findViewById<ViewGroup>(android.R.id.content))
                                    .build()
                        }

                        //设置已经选择的提醒时间
                        task.remindDate?.let { remindDate ->
                            val calendar = Calendar.getInstance()
                            // remindDate holds epoch milliseconds, so the picker opens on the
                            // saved reminder.
                            calendar.time = Date(remindDate)
                            timePickerView!!.setDate(calendar)
                        }
                        // With no saved reminder, the picker opens at its own default date.
                        timePickerView!!.show()
                    }
                }
            }

            // Deletion runs only after the user confirms the hint dialog.
            findViewById<TextView>(R.id.tvDeleteTask).setOnClickListener {
                val alertMsg = getString(R.string.delete_the_task_or_not)
                NotificationHelper.showHintDialog(this, alertMsg) {
                    Net.getService(Service::class.java)
                        .deleteTask(task.id)
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                            override fun onSuccess(t: BaseNetworkRequest) {
                                //结束任务详情页面: the details screen closes on RESULT_DELETE_TASK
                                // and hands it on (its own edits would otherwise replace it).
                                setResult(RESULT_DELETE_TASK)

                                // Cleared so that finish() does not overwrite RESULT_DELETE_TASK
                                // with RESULT_OK.
                                isModify = false
                                finish()
                            }
                        })

                }
            }

            findViewById<LinearLayout>(R.id.llPeriod).setOnClickListener {
                // Preselects the current repeat type, or none when the task has no loop setting.
                BottomDialogHelper.showTaskCycleSettingDialog(
                    this,
                    task.loopModel?.type
                ) { type: Int? ->
                    // A task without a repeat setting yet starts from an empty one.
                    val loopModel = task.loopModel?.copy() ?: LoopModel(null, null, null)

                    // Only the type changes, and the other fields are carried over from the copy.
                    // Editing a copy leaves task.loopModel untouched until the server accepts it.
                    loopModel.type = type

                    Net.getService(Service::class.java)
                        .setTaskLoop(task.id, RequestBodyHelper.createJsonBody(loopModel))
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                            override fun onSuccess(t: BaseNetworkRequest) {
                                // The task adopts the edited copy only after success.
                                task.loopModel = loopModel
                                isModify = true
                                findViewById<TextView>(R.id.tvLoop).text =
                                    task.loopModel?.getTypeString()
                            }

                        })
                }
            }
        } else {
            //隐藏右箭头
            findViewById<ImageView>(R.id.ivParticipantsArr).visibility = View.GONE
            // This branch installs no click listeners, so the rows stay inert and hiding the
            // arrows and the delete button is the only visible cue.
            findViewById<ImageView>(R.id.ivPriorityArr).visibility = View.GONE
            findViewById<ImageView>(R.id.ivRemindTimeArr).visibility = View.GONE
            findViewById<ImageView>(R.id.ivPeriodArr).visibility = View.GONE
            //隐藏删除按钮
            findViewById<TextView>(R.id.tvDeleteTask).visibility = View.GONE
        }

        //设置参与者
        setParticipants(taskUsers)
        //设置提醒时间
        findViewById<TextView>(R.id.tvRemindTime).text = task.remindDate?.toDate()
        //设置循环内容
        findViewById<TextView>(R.id.tvLoop).text = task.loopModel?.getTypeString()

        //设置优先级
        setPriority(task.priority)
    }

    /**
     * A null list returns at once. An empty list leaves the text as it was instead of clearing it.
     * Otherwise the names are joined with "、", and null names are passed through to ListUtils.
     */
    private fun setParticipants(taskUsers: ArrayList<User?>?) {
        taskUsers ?: return
        if (taskUsers.isNotEmpty()) {
            findViewById<TextView>(R.id.tvParticipants).text =
                ListUtils.listToString(taskUsers.map { it?.name }, "、")
        }
    }

    /**
     * Shared by the "no reminder" option (null) and the time picker (epoch milliseconds). The
     * task, the flag and the text change only after the server accepts the value.
     */
    private fun setRemindTime(time: Long?) {
        Net.getService(Service::class.java)
            .setTaskRemindTime(task.id, time)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                override fun onSuccess(t: BaseNetworkRequest) {
                    task.remindDate = time
                    isModify = true
                    // A null time gives null text, which shows an empty row.
                    findViewById<TextView>(R.id.tvRemindTime).text = time?.toDate()
                }
            })
    }

    /**
     * Null empties all three stars. Otherwise star 1 is always filled, star 2 when the priority is
     * above 1, and star 3 when it is above 2. For example, priority 2 fills stars 1 and 2 and
     * leaves star 3 empty, and priority 0 still fills star 1.
     */
    private fun setPriority(priority: Int?) {
        if (priority == null) {
            findViewById<ImageView>(R.id.ivStar3).setImageResource(R.drawable.ic_star_yellow_empty)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(R.drawable.ic_star_yellow_empty)
            findViewById<ImageView>(R.id.ivStar1).setImageResource(R.drawable.ic_star_yellow_empty)
        } else {
            findViewById<ImageView>(R.id.ivStar3).setImageResource(if (priority > 2) R.drawable.ic_star_yellow else R.drawable.ic_star_yellow_empty)
            findViewById<ImageView>(R.id.ivStar2).setImageResource(if (priority > 1) R.drawable.ic_star_yellow else R.drawable.ic_star_yellow_empty)
            findViewById<ImageView>(R.id.ivStar1).setImageResource(R.drawable.ic_star_yellow)
        }
    }

    /**
     * True for exactly the status value that makes onCreate take the read-only branch.
     */
    private fun validateTaskStatus(): Boolean {
        return task.status == 1
    }

    /**
     * Sets a result only after a successful edit. Otherwise the caller receives whatever result
     * was set earlier, such as RESULT_DELETE_TASK, or the platform default.
     */
    override fun finish() {
        if (isModify) {
            setResult(Activity.RESULT_OK, Intent().putExtra(TASK_KEY, task))
        }
        super.finish()
    }

    companion object {
        /**
         * Distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell a deletion
         * apart.
         */
        const val RESULT_DELETE_TASK = -10
        private const val TASK_KEY = "task"
        private const val MEMBERS_KEY = "members"

        /**
         * Both extras are nullable here, but onCreate reads the task and the members list as
         * present.
         */
        fun initIntent(
            context: Context,
            task: Task?,
            members: ArrayList<User>?
        ): Intent {
            return Intent(context, TaskMoreSettingsActivity::class.java)
                .putExtra(TASK_KEY, task)
                .putExtra(MEMBERS_KEY, members)
        }

        /**
         * Uses the same key that finish() writes, so it can read the launch intent and the
         * returned result alike.
         */
        fun getData(data: Intent): Task {
            return data.getParcelableExtra(TASK_KEY)
        }
    }

}
