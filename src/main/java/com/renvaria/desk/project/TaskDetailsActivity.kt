/*
 * Shows one task's details and lets the user edit it, with each edit sent through the presenter
 * and the screen updated only in the matching on...Success callback. The task arrives in the
 * launching Intent and is held in the task field, which every callback patches so it can be
 * returned on exit. Child tasks live in the adapter and are re-sorted after each status change.
 * Any successful change sets isModify, and finish() then returns the updated task with RESULT_OK.
 * Most edit handlers first call validateTaskStatus() and do nothing while the task's status is 1.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.Menu
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.CompoundButton
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.google.android.flexbox.FlexboxLayout
import com.renvaria.R
import com.renvaria.activity.UserListActivity
import com.renvaria.adpter.ChildTaskAdapter
import com.renvaria.core.entity.ChildTask
import com.renvaria.core.entity.ChildTaskStatus
import com.renvaria.core.entity.Enclosure
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.ProjectTaskLabel
import com.renvaria.core.entity.Task
import com.renvaria.core.entity.TaskComment
import com.renvaria.core.entity.TaskDetails
import com.renvaria.core.entity.User
import com.renvaria.core.response.ChildTaskAddingResponse
import com.renvaria.core.response.ChildTaskListResponse
import com.renvaria.core.service.Service
import com.renvaria.desk.task.TaskCommentActivity

import java.util.Calendar
import java.util.Date

import kotlinx.android.synthetic.main.activity_task_details.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.loadUrl
import org.norridor.common.kxt.setPositiveButtonColor
import org.norridor.common.kxt.toDate
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

import rx_activity_result2.RxActivityResult

class TaskDetailsActivity : BaseToolbarActivity(), TaskDetailsContract.View {

    private var deadline: Long? = null

    /**
     * 子任务列表
     */
    private val childTaskAdapter: ChildTaskAdapter by lazy {
        ChildTaskAdapter().apply {
            setOnCheckBoxClickListener(object : ChildTaskAdapter.OnCheckBoxClickListener {
                override fun onClicked(compoundButton: CompoundButton, position: Int) {
                    // Child tasks can't be toggled while the parent task is in status 1.
                    if (validateTaskStatus()) return
                    val childTask = data[position] as ChildTask
                    // The status sent is 0 when the box is checked at click time and 1 otherwise.
                    // The same value is kept here so the success callback stores exactly what was
                    // sent.
                    val newStatus = if (compoundButton.isChecked) 0 else 1
                    Net.getService(Service::class.java)
                            .setChildTaskDetails(RequestBodyHelper.createJsonBody(ChildTaskStatus(
                                    childTask.id, if (compoundButton.isChecked) 0 else 1)))
                            .compose(RxSchedulersHelper.network())
                            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                // The item's status and update time change only after the server
                                // accepts the change. If the request fails, the list and counts
                                // are left as they were.
                                override fun onSuccess(t: BaseNetworkRequest) {
                                    compoundButton.isChecked = !compoundButton.isChecked
                                    childTask.status = newStatus
                                    childTask.updateDate = System.currentTimeMillis()
                                    // Re-sorting before the counts are recomputed keeps the list
                                    // order in step with the new status. The counts don't depend
                                    // on order, since they are the list size and the number of
                                    // items with status 1.
                                    sortChildTaskData()
                                    isModify = true
                                    task.subTaskNum = data.size
                                    task.subTaskCompleteNum = data.filter { it?.status == 1 }?.size
                                }
                            })
                }
            })
            setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View, position: Int) {
                    if (validateTaskStatus()) return
                    // Opens the child task editor with the project members. The result code
                    // decides whether the row is replaced (RESULT_OK) or removed (-11).
                    val disposable = RxActivityResult.on(this@TaskDetailsActivity)
                            .startIntent(ChildTaskActivity
                                    .initIntent(this@TaskDetailsActivity, data[position] as ChildTask, members))
                            .subscribe { result ->
                                when (result.resultCode()) {
                                    Activity.RESULT_OK -> {
                                        // Replaces the row in place and then re-sorts, so an
                                        // edited item can move between the status-0 and status-1
                                        // groups.
                                        data[position] = ChildTaskActivity.getData(result.data())
                                        notifyItemChanged(position)
                                        sortChildTaskData()
                                        isModify = true
                                        task.subTaskNum = data.size
                                        task.subTaskCompleteNum = data.filter { it?.status == 1 }?.size
                                    }
                                    -11 -> {
                                        // Removal doesn't need a re-sort, because taking out one
                                        // item keeps the remaining order.
                                        removeData(position)
                                        isModify = true
                                        task.subTaskNum = data.size
                                        task.subTaskCompleteNum = data.filter { it?.status == 1 }?.size
                                    }
                                }
                            }
                    // Kept so that the pending result subscription is disposed with the activity.
                    addDisposable(disposable)
                }
            })
        }
    }

    /**
     * Set by every successful change. finish() reads it to decide whether to return the task, and
     * the -10 path clears it before finishing.
     */
    private var isModify: Boolean = false
    private var labelList: ArrayList<ProjectTaskLabel>? = null
    /**
     * 项目成员列表
     */
    private var members: ArrayList<User>? = null
    /**
     * Must be assigned in onCreate before any listener, presenter call or callback reads it.
     */
    private lateinit var task: Task

    /**
     * Created with this activity as its view, so every on...Success method below is called back by
     * it.
     */
    val presenter = TaskDetailsPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // SOFT_INPUT_ADJUST_PAN pans the window instead of resizing it when the keyboard opens,
        // for example for the inline child-task field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        setContentView(R.layout.activity_task_details)
        initCenterTitle(getString(R.string.task_details))
        setBorderEnable(false)

        task = intent.getParcelableExtra(TASK_KEY)

        /**
         * 触摸只发送请求，CheckBox 的选中状态由请求结果设置。
         */
        cbComplete.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                presenter.switchTaskEnabled()
            }
            true
        }
        // Runs on every isChecked change, whether from the server result or from loaded details.
        // With no child tasks the whole child area is hidden; otherwise only the add field is
        // hidden, so existing children stay visible.
        cbComplete.setOnCheckedChangeListener { compoundButton, checked ->
            if (childTaskAdapter.itemCount == 0) {
                llChild.visibility = if (checked) View.GONE else View.VISIBLE
            } else {
                etAddChildTask.visibility = if (checked) View.GONE else View.VISIBLE
            }
            // Setting the flags replaces the whole set, which turns strike-through on or off while
            // keeping anti-aliasing. invalidate() is needed because changing the paint alone
            // doesn't redraw.
            tvTitle.paint.flags = if (checked) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG else Paint.ANTI_ALIAS_FLAG
            tvTitle.invalidate()
        }

        tvTitle.setOnClickListener {
            if (validateTaskStatus()) return@setOnClickListener
            NotificationHelper.showEditTextDialog(this@TaskDetailsActivity
                    , getString(R.string.set_title), tvTitle.text.toString()
                    , object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                override fun onClick(dialog: DialogInterface, text: String) {
                    // The dialog stays open on blank or over-64-character input. It closes only
                    // when a valid title is sent.
                    when {
                        text.isBlank() -> Toast.makeText(this@TaskDetailsActivity
                                , getString(R.string.title_is_required), Toast.LENGTH_SHORT).show()
                        text.length > 64 -> Toast.makeText(this@TaskDetailsActivity, getString(R.string.the_task_name_cannot_exceed_64_characters), Toast.LENGTH_SHORT).show()
                        else -> {
                            dialog.dismiss()
                            presenter.modifyTaskTitle(text)
                        }
                    }
                }
            })
        }

        tvTaskDetails.setOnClickListener {
            if (validateTaskStatus()) return@setOnClickListener
            BottomDialogHelper.showEditTextDialog(this, tvTaskDetails.text.toString()
                    , getString(R.string.please_enter_task_detals), { text ->
                presenter.modifyTaskDescription(text ?: "")
            })
        }

        llAssignee.setOnClickListener {
            if (validateTaskStatus()) return@setOnClickListener
            // Three choices: pick a member from the list, pass -1 for no executor, or cancel. If
            // the member list returns no user, the id passed is null.
            NotificationHelper.showDoubleChooseDialog(
                    this@TaskDetailsActivity, null, getString(R.string.whether_to_set_the_executor)
                    , getString(R.string.set_executor)
                    , getString(R.string.no_executor)
                    , getString(R.string.cancel)
                    , DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                val disposable = RxActivityResult.on(this@TaskDetailsActivity)
                        .startIntent(UserListActivity.initIntent(this@TaskDetailsActivity, members))
                        .subscribe { result ->
                            if (result.resultCode() == Activity.RESULT_OK) {
                                presenter.modifyAssignee(UserListActivity.getData(result.data())?.id)
                            }
                        }
                addDisposable(disposable)
            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
                presenter.modifyAssignee(-1)
            }, DialogInterface.OnClickListener { dialog, _ ->
                dialog.dismiss()
            }).apply {
                setPositiveButtonColor(resources.getColor(R.color.Color_LibBase_Accent))
            }
        }

        // On Done the name is sent and the field is cleared at once, before the server answers.
        // Blank names are ignored. Every action is reported as handled, so the keyboard's default
        // action never runs.
        etAddChildTask.setOnEditorActionListener { view, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val taskName = view?.text.toString()
                if (taskName.isBlank()) return@setOnEditorActionListener true
                presenter.addChildTask(taskName)
                view?.text = null
            }
            return@setOnEditorActionListener true
        }

        // Built on the first deadline click and reused after that. It is captured by the listener,
        // so one picker lives for the activity's lifetime.
        var timePickerView: TimePickerView? = null
        llDeadline.setOnClickListener {
            if (validateTaskStatus()) return@setOnClickListener
            if (timePickerView == null) {
                // The flags show year, month and day only. The start of the range is the current
                // moment with no end, so past dates can't be picked.
                timePickerView = TimePickerBuilder(this@TaskDetailsActivity, object : OnTimeSelectListener {
                    override fun onTimeSelect(date: Date, view: View?) {
                        presenter.modifyTaskDeadline(date.time)
                    }
                }).setType(booleanArrayOf(true, true, true, false, false, false))
                        .setRangDate(Calendar.getInstance(), null)
                        .setDecorView(findViewById<ViewGroup>(android.R.id.content))
                        .build()
            }
            timePickerView?.show()
        }

        tvFile.setOnClickListener {
            // These three screens are opened without waiting for a result. Their counts are
            // refreshed in onResume when the user comes back.
            TaskFileActivity.start(this, task.id)
        }

        tvDiscuss.setOnClickListener {
            TaskCommentActivity.start(this, task.id)
        }

        tvTrends.setOnClickListener {
            TaskDynamicActivity.start(this, task.id)
        }

        // Both requests start only after task has been read from the Intent, because they need its
        // id.
        presenter.getTaskDetails(task.id)
        presenter.getChildTask()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first, so the file and comment counts reflect
        // changes made on the screens opened from here.
        presenter.getEnclosure(task.id)
        presenter.getDiscuss(task.id)
    }

    override fun onGetTaskDetailsSuccess(taskDetails: TaskDetails) {
        val data = taskDetails.data
        // Copied into the held task so that they go back in the result Intent from finish().
        task.userList = taskDetails.data?.userList
        task.loopModel = taskDetails.data?.loopModel
        tvTitle.text = data?.title
        val checked = data?.status == 1
        cbComplete.isChecked = checked
        etAddChildTask.visibility = if (checked) View.GONE else View.VISIBLE
        tvTaskDetails.text = data?.description
        setLabel(data?.projectTaskLabelList)
        // Set here rather than in onCreate because the tag picker needs the taskId from the loaded
        // details. The picker gets the current labelList so it can start from the current
        // selection.
        flLabel.setOnClickListener {
            if (validateTaskStatus()) return@setOnClickListener
            val disposable = RxActivityResult.on(this@TaskDetailsActivity)
                    .startIntent(TagListActivity.initIntent(this@TaskDetailsActivity
                            , intent.getLongExtra(PROJECT_ID_KEY, 0), taskDetails.data?.taskId, labelList))
                    .subscribe { result ->
                        if (result.resultCode() == Activity.RESULT_OK) {
                            setLabel(TagListActivity.getData(result.data()))
                        }
                    }
            addDisposable(disposable)
        }
        // Members passed in the Intent are used when present. Otherwise they are fetched by
        // project id, which is 0 when the extra is absent.
        members = intent.getParcelableArrayListExtra(PROJECT_MEMBERS_KEY)
        if (members.isNullOrEmpty())
            presenter.getProjectMembers(intent.getLongExtra(PROJECT_ID_KEY, 0))

        val assignee = data?.assignee
        ivAssignee.loadUrl(assignee?.avatar, R.drawable.shape_circle_bg)
        tvAssignee.text = assignee?.name

        val dateDue = data?.dateDue
        tvDeadline.text = dateDue?.toDate("yyy-MM-dd")
        tvDeadline.append(data?.getStatusCharSequence())
        // Status types 3 and 4 each get their own colour, and any other value, including null,
        // uses the hint colour. The colour tints both the first compound drawable and the text.
        when (data?.getStatusType()) {
            3 -> {
                val color = ContextCompat.getColor(this, R.color.color_Core_FD6D64)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
            4 -> {
                val color = ContextCompat.getColor(this, R.color.color_Core_FFC800)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
            else -> {
                val color = ContextCompat.getColor(this, R.color.Color_LibBase_Hint)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
        }
        deadline = dateDue
    }

    /**
     * Attaches the layout manager and adapter on each load, then replaces the adapter's data with
     * the server list.
     */
    override fun onGetChildTasksSuccess(childTaskResponse: ChildTaskListResponse) {
        rvChildTask.layoutManager = LinearLayoutManager(this)
        rvChildTask.adapter = childTaskAdapter
        childTaskAdapter.setData(childTaskResponse.data)
    }

    private fun sortChildTaskData() {
        // Example: A(status 0, time 5), B(status 1, time 9) and C(status 0, time 7) become [C, A,
        // B]. Items whose status is neither 0 nor 1, including null, are left out of the result.
        val list = childTaskAdapter.data
                .groupBy { it?.status } // 按状态将集合进行分组
                .run {
                    val list0 = this[0]
                            ?.sortedByDescending { it?.updateDate } // 按时间排序未完成集合
                            ?: listOf()
                    val list1 = this[1]
                            ?.sortedByDescending { it?.updateDate } // 按时间排序已完成集合
                            ?: listOf()
                    list0 + list1 // 合并列表：未完成集合 + 已完成集合
                }
        childTaskAdapter.setData(list)
    }

    private fun setLabel(labelList: ArrayList<ProjectTaskLabel>?) {
        // Stored so the tag picker opened from flLabel receives the current selection.
        this.labelList = labelList
        // The first child acts as a placeholder. It is shown only when there are no labels.
        flLabel.getChildAt(0).visibility = if (labelList.isNullOrEmpty()) View.VISIBLE else View.GONE
        // Removing index 1 again and again takes out all the children after the first. Example:
        // with 4 children the loop runs 3 times and leaves 1.
        for (index in 1 until flLabel.childCount) { // 需要保留第一个视图——“添加标签”
            flLabel.removeViewAt(1)
        }
        labelList?.forEach { item ->
            val tagView = TextView(this)
            val padding = DensityHelper.dip2px(this, 6f).toInt()
            val horizontalPadding = DensityHelper.dip2px(this, 12f).toInt()
            val layoutParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT
                    , DensityHelper.dip2px(this, 24f).toInt())
            layoutParams.setMargins(0, 0, padding, padding)
            tagView.layoutParams = layoutParams
            tagView.gravity = Gravity.CENTER
            tagView.textSize = 14f
            tagView.text = item?.name
            tagView.setTextColor(Color.WHITE)
            tagView.setPadding(horizontalPadding, 0, horizontalPadding, 0)
            val drawable = ContextCompat.getDrawable(this, R.drawable.bound_transparent_12dp)!!
            // Labels without a colour fall back to black. Each tag tints its own drawable instance
            // from getDrawable.
            DrawableCompat.setTint(drawable, Color.parseColor(item?.color ?: "#000000"))
            tagView.background = drawable
            flLabel.addView(tagView)
        }
    }

    override fun onAddingChildTaskSuccess(childTaskAddingResponse: ChildTaskAddingResponse) {
        // New child tasks go to the top of the list without a re-sort. That matches the sorted
        // order only while they have status 0 and the newest update time.
        childTaskAdapter.addData(childTaskAddingResponse.data, 0)
        isModify = true
        task.subTaskNum = childTaskAdapter.data.size
        task.subTaskCompleteNum = childTaskAdapter.data.filter { it?.status == 1 }?.size
    }

    override fun onModifyTaskTitleSuccess(operateTask: OperateTask) {
        val title = operateTask.task.title
        tvTitle.text = title
        task.title = title
        isModify = true
    }

    override fun onModifyTaskDescriptionSuccess(operateTask: OperateTask) {
        // Only the view is updated. isModify and the held task stay unchanged, so a description
        // edit alone doesn't make finish() return a result.
        tvTaskDetails.text = operateTask.task.description
    }

    override fun onModifyTaskDeadlineSuccess(operateTask: OperateTask) {
        // This local shadows the field, so the held task must be reached through this.task.
        val task = operateTask.task
        this.task.dateDue = task.dateDue
        tvDeadline.text = task.dateDue?.toDate("yyy-MM-dd")
        tvDeadline.append(task.getStatusCharSequence())
        // Uses the same colour rules as the loaded details, applied to the task the server
        // returned.
        when (task.getStatusType()) {
            3 -> {
                val color = ContextCompat.getColor(this, R.color.color_Core_FD6D64)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
            4 -> {
                val color = ContextCompat.getColor(this, R.color.color_Core_FFC800)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
            else -> {
                val color = ContextCompat.getColor(this, R.color.Color_LibBase_Hint)
                DrawableCompat.setTint(tvDeadline.compoundDrawables[0], color)
                tvDeadline.setTextColor(color)
            }
        }
        isModify = true
    }

    override fun onModifyTaskAssigneeSuccess(operateTask: OperateTask) {
        val assignee = operateTask.task.assignee
        // With no assignee a default icon is shown, because there is no avatar URL to load.
        if (assignee == null) {
            ivAssignee.setImageResource(R.drawable.ic_user_24dp)
        } else {
            ivAssignee.loadUrl(assignee.avatar)
        }
        tvAssignee.text = assignee?.name
        isModify = true
        task.assignee = assignee
    }

    override fun onSwitchTaskEnabledSuccess(operateTask: OperateTask) {
        val status = operateTask.task.status
        // The checked-change listener above runs as a result, updating the child area and the
        // title's strike-through.
        cbComplete.isChecked = status == 1
        isModify = true
        // Updating status here also changes validateTaskStatus(), so edits are blocked or allowed
        // again at once.
        task.status = status
    }

    override fun onGetProjectMembersSuccess(members: ArrayList<User>?) {
        this.members = members
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderTextBtn(menuInflater
                , menu, getString(R.string.more)
                , ContextCompat.getColor(this, R.color.Color_LibBase_Accent)) {
            // Result code -10 clears isModify before finishing, so finish() doesn't replace the
            // -10 result with RESULT_OK. RESULT_OK replaces the held task with the one the
            // settings screen returns.
            val disposable = RxActivityResult.on(this)
                    .startIntent(TaskMoreSettingsActivity.initIntent(this@TaskDetailsActivity, task, members))
                    .subscribe { result ->
                        when (result.resultCode()) {
                            -10 -> {
                                isModify = false
                                setResult(-10)
                                finish()
                            }
                            Activity.RESULT_OK -> {
                                task = TaskMoreSettingsActivity.getData(result.data())
                                isModify = true
                            }
                        }
                    }
            addDisposable(disposable)
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Returns true, after showing a toast, when the task's status is 1. Callers stop handling the
     * event on true.
     */
    private fun validateTaskStatus(): Boolean {
        return if (task.status == 1) {
            Toast.makeText(this, getString(R.string.the_task_has_been_completed), Toast.LENGTH_SHORT).show()
            true
        } else false
    }

    override fun finish() {
        // The task is returned only when something changed. Otherwise the result set earlier is
        // kept, such as -10 or the default.
        if (isModify) setResult(Activity.RESULT_OK, Intent().putExtra(TASK_KEY, task))
        super.finish()
    }

    override fun onGetEnclosureSuccess(enclosureList: ArrayList<Enclosure>?) {
        // A null list is shown as 0.
        tvFileNum.text = enclosureList?.size?.toString() ?: "0"
    }

    override fun onGetDiscussSuccess(taskCommentList: List<TaskComment>?) {
        tvDiscussNum.text = taskCommentList?.size?.toString() ?: "0"
    }

    companion object {
        private const val TASK_KEY = "task"
        private const val PROJECT_MEMBERS_KEY = "project_members"
        private const val PROJECT_ID_KEY = "project_id"

        /**
         * Callers that omit projectId store a null extra. getLongExtra then reads 0 for it.
         */
        fun initIntent(context: Context?, task: Task?, members: ArrayList<User>?, projectId: Long? = null)
                = Intent(context, TaskDetailsActivity::class.java)
                .putExtra(TASK_KEY, task)
                .putExtra(PROJECT_MEMBERS_KEY, members)
                .putExtra(PROJECT_ID_KEY, projectId)

        /**
         * Returns null when there is no result Intent or it carries no task, for example when
         * finish() ran with isModify false.
         */
        fun getData(data: Intent?) = data?.getParcelableExtra<Task>(TASK_KEY)
    }

}
