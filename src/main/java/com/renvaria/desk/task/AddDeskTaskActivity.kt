/*
 * Screen for creating a task: a project, an executor from that project's members, a priority and a
 * deadline. The company id comes from the starting intent and goes to the presenter both for the
 * project list and for the final add request. Presenter callbacks fill the project dialog, return
 * the created Task to the caller through the result intent, and hide the loading indicators. The
 * add button's enabled state is recomputed after each pick, and each pick checks its own set of
 * fields.
 */
package com.renvaria.desk.task

import android.animation.LayoutTransition
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.activity.UserListActivity
import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.ProjectDetails
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.entity.Task

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.android.synthetic.main.activity_add_desk_task.*

import org.norridor.common.dialog.BottomDialogHelper
import org.norridor.common.kxt.loadUrl

import rx_activity_result2.RxActivityResult

class AddDeskTaskActivity : BaseToolbarActivity(), AddDeskTaskContract.View {

    companion object {

        private const val COMPANY_ID_KEY = "company_id"

        /**
         * Key under which the created Task is returned in the result intent; getData reads the
         * same key.
         */
        private const val TASK_KEY = "task_id"

        /**
         * When companyId is null, the getLongExtra calls below get -1 back.
         */
        fun initIntent(context: Context, companyId: Long? = null): Intent {
            return Intent(context, AddDeskTaskActivity::class.java)
                .putExtra(COMPANY_ID_KEY, companyId)
        }

        fun getData(data: Intent?): Task? {
            return data?.getParcelableExtra(TASK_KEY)
        }
    }

    /**
     * Created lazily on first access. The getter assigns through the property, so the new instance
     * lands in the backing field before it is returned.
     */
    private var presenter: AddDeskTaskPresenter? = null
        get() {
            if (field == null) {
                presenter = AddDeskTaskPresenter(this)
            }
            return field
        }

    // =======逻辑参数=========
    // 待办的归属项目
    var project: ProjectDetails? = null

    // 待办执行人
    var assigneeId: Long? = null

    // 执行进度优先级
    var priority: Int = 1

    // 执行截止时间
    var deadline: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_desk_task)
        initCenterTitle(getString(R.string.create_task))
        setBorderEnable(false)
        // title监听。实时更新按钮的状态。前提是待办任务件的归属项目不能为空
        etTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // This path needs a non-blank title and a chosen project. Assignee and deadline are
            // not checked here.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // 实时更新按钮的状态。title不为空，项目不能为空
                btnAddTask.isEnabled = !s.isBlank() && project != null
            }
        })

        //-----请选择待办归属-----
        llProject.setOnClickListener {
            showLoadingView()
            // Each click fetches the project list again, and onGetProcessCompanyProjectListSuccess
            // opens the selection dialog with the result.
            presenter?.getProcessCompanyProjectList(intent.getLongExtra(COMPANY_ID_KEY, -1))
        }

        //------请选择执行人-------
        llExecutor.setOnClickListener {
            // The executor list is limited to the chosen project's members, so a project has to be
            // picked first.
            if (project == null) {
                Toast.makeText(BaseApplication.getContext(), getString(R.string.please_choose_the_project_belonged), Toast.LENGTH_SHORT)
                    .show()
                return@setOnClickListener
            }
            RxActivityResult.on(this)
                .startIntent(UserListActivity.initIntent(this@AddDeskTaskActivity, project?.members))
                .subscribe {
                    if (it.resultCode() == Activity.RESULT_OK) {
                        val user = UserListActivity.getData(it.data())
                        assigneeId = user?.id
                        ivAvatar.loadUrl(user?.avatar)
                        tvExecutor.text = user?.name
                        // After an executor is picked, the button is enabled only when the title
                        // is non-blank and a deadline is already set.
                        btnAddTask.isEnabled = !etTitle.text!!.isBlank() && deadline != null
                    }
                }
        }

        //-----请选择优先级------
        // 优先级采用底部弹窗个【底部弹窗】
        var priorityDialog: BottomDialog? = null
        llPriorityItem.setOnClickListener {
            // The dialog is built on the first click and reused on later clicks.
            if (priorityDialog == null) {
                val view = View.inflate(this, R.layout.dialog_bottom_priority, null) as LinearLayout
                view.layoutTransition = LayoutTransition()
                // Rows are numbered from 1, so tapping the third row sets priority 3 and draws
                // three stars.
                for (index in 1..view.childCount) {
                    view.getChildAt(index - 1).setOnClickListener {
                        priority = index
                        // Cleared first so that stars from an earlier choice don't pile up.
                        llPriority.removeAllViews()
                        for (inner in 1..index) {
                            val imageView = ImageView(this)
                            imageView.setImageResource(R.drawable.ic_star_yellow)
                            llPriority.addView(imageView)
                        }
                        priorityDialog?.dismiss()
                    }
                }
                priorityDialog = BottomDialog(view)
            }
            priorityDialog?.show()
        }

        //------请选择截止日期-------
        val deadlineTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        var selectDeadlineDateDialog: TimePickerView? = null
        llDeadline.setOnClickListener {
            // If the picker already exists the builder chain is skipped; otherwise it is built and
            // cached through apply. It offers year, month, day, hour and minute but not seconds,
            // and the range starts now with no upper limit.
            selectDeadlineDateDialog ?: TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                deadline = date.time
                tvDeadline.text = deadlineTimeFormat.format(date)
                // After a deadline is picked, the button is enabled only when the title is
                // non-blank and an assignee is set.
                btnAddTask.isEnabled = !etTitle.text!!.isBlank() && assigneeId != null
            }).setType(booleanArrayOf(true, true, true, true, true, false))
                .setRangDate(Calendar.getInstance(), null)
                .setDecorView(findViewById(android.R.id.content) as ViewGroup)
                .build()
                .apply {
                    selectDeadlineDateDialog = this
                }
            selectDeadlineDateDialog?.show()
        }

        //-------添加-------
        btnAddTask.setOnClickListener {
            showLoadingDialog()
            // Nullable fields are passed as they stand. Priority stays 1 if no priority row was
            // tapped.
            presenter?.addTask(
                intent.getLongExtra(COMPANY_ID_KEY, -1),
                project?.id,
                etTitle.text.toString(),
                etDescribe.text.toString(),
                assigneeId,
                priority,
                deadline
            )
        }
        // Requests the project list as the screen opens; onNetRequestComplete hides the loading
        // view.
        showLoadingView()
        presenter?.initProcessCompanyProjectList(intent.getLongExtra(COMPANY_ID_KEY, -1))
    }

    override fun onGetProcessCompanyProjectListSuccess(projectList: ProjectList) {
        // Each row shows the project name and its member count. The callback's index picks the
        // same position from rows.
        BottomDialogHelper.showTextSelectDialog(this, projectList.data?.rows?.map { "${it?.name} （${it?.memberCount}人）" }, true) {
            project = projectList.data?.rows?.get(it)
            // Only the title is checked here, because a project has just been set.
            btnAddTask.isEnabled = !etTitle.text.isNullOrBlank()
            tvWhichProject.text = project?.name
        }
    }

    override fun onAddTaskSuccess(operateTask: OperateTask) {
        // Returns the created task under TASK_KEY so the caller can read it with getData.
        setResult(Activity.RESULT_OK, Intent().putExtra(TASK_KEY, operateTask.task))
        finish()
    }

    /**
     * Both the loading view and the loading dialog are dismissed, since the request that just
     * ended may have shown either one.
     */
    override fun onNetRequestComplete() {
        dismissLoadingView()
        dismissLoadingDialog()
    }
}
