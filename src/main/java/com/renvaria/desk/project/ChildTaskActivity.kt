/*
 * Shows one subtask passed in through the launching Intent and lets the user toggle its
 * completion, edit its title, pick an assignee from the project members, set a due date, or delete
 * it. Each edit is sent to the server through setChildTaskDetails, and the views and the in-memory
 * ChildTask change only in its success callback. After each successful edit the whole updated task
 * is set as the RESULT_OK data under the same key, so the caller reads it with getData. A
 * successful delete finishes with DELETE_CHILD_TASK instead. Title, assignee and deadline edits
 * are refused while the checkbox is checked.
 */
package com.renvaria.desk.project

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.Menu
import android.widget.Toast
import co.rendara.base.activity.BaseToolbarActivity
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.renvaria.R
import com.renvaria.activity.UserListActivity
import com.renvaria.core.entity.ChildTask
import com.renvaria.core.entity.ChildTaskAssignee
import com.renvaria.core.entity.ChildTaskDeadline
import com.renvaria.core.entity.ChildTaskStatus
import com.renvaria.core.entity.ChildTaskTitle
import com.renvaria.core.entity.SimpleUserInfoModel
import com.renvaria.core.entity.User
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_child_task_details.*
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.setTineLeft
import org.norridor.common.kxt.toDate
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import rx_activity_result2.RxActivityResult
import java.util.Calendar

class ChildTaskActivity : BaseToolbarActivity() {
    companion object {
        /**
         * Result code set after a successful delete, with no data Intent, so callers must check
         * for it before calling getData on the result.
         */
        const val DELETE_CHILD_TASK = -11
        private const val CHILD_TASK_KEY = "child_task"
        private const val PROJECT_MEMBERS_KEY = "project_members"
        /**
         * Members may be null. The list is handed unchanged to UserListActivity when an assignee
         * is picked.
         */
        fun initIntent(context: Context, childTask: ChildTask, members: ArrayList<User>?): Intent {
            return Intent(context, ChildTaskActivity::class.java)
                .putExtra(CHILD_TASK_KEY, childTask)
                .putExtra(PROJECT_MEMBERS_KEY, members)
        }

        /**
         * The same key is used for the launch Intent and for every result Intent this screen
         * returns, so this reads either one.
         */
        fun getData(data: Intent): ChildTask {
            return data.getParcelableExtra(CHILD_TASK_KEY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_child_task_details)
        initCenterTitle(getString(R.string.subtask_task_details))
        setBorderEnable(false)
        val data = getData(intent)
        // Only status 1 counts as complete. Any other value shows the box unchecked.
        val isComplete = data.status == 1
        cbComplete.isChecked = isComplete
        // Assigning flags replaces every paint flag, so anti-aliasing has to be set again
        // alongside the strike-through.
        tvTitle.paint.flags = if (isComplete) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        else Paint.ANTI_ALIAS_FLAG
        tvTitle.text = data.title
        val user = data.user
        tvAssignee.text = user?.name
        // setTineLeft is applied only when a name is shown. With no user the text is blank and the
        // view is left as laid out.
        if (tvAssignee.text.isNotBlank()) {
            tvAssignee.setTineLeft(R.color.Color_LibBase_PrimaryDark)
        }
        tvDeadline.text = data.dateDue?.toDate("yyyy-MM-dd")
        if (tvDeadline.text.isNotBlank()) {
            tvDeadline.setTineLeft(R.color.Color_LibBase_PrimaryDark)
        }
        // Runs for every change of the checked state, including the programmatic flip after a
        // successful status request, so the strike-through always follows the box.
        cbComplete.setOnCheckedChangeListener { _, isChecked ->
            tvTitle.paint.flags = if (isChecked) Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            else Paint.ANTI_ALIAS_FLAG
            tvTitle.invalidate()
        }
        val taskId = data.id
        cbComplete.setOnClickListener {
            // The status sent is the inverse of the box at click time. For example, checked gives
            // 0. On success the box is flipped and data.status is taken from its new state, so
            // both end up agreeing with what was sent.
            setChildTaskDetails(ChildTaskStatus(taskId, if (cbComplete.isChecked) 0 else 1)) {
                cbComplete.isChecked = !cbComplete.isChecked
                data.status = if (cbComplete.isChecked) 1 else 0
                data.updateDate = System.currentTimeMillis()
                setResult(Activity.RESULT_OK, Intent().putExtra(CHILD_TASK_KEY, data))
            }
        }
        tvTitle.setOnClickListener {
            if (cbComplete.isChecked) {
                Toast.makeText(this, getString(R.string.the_task_has_been_completed), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            NotificationHelper.showEditTextDialog(this, getString(R.string.set_title), tvTitle.text.toString(), object : NotificationHelper.OnEditTextDialogPositiveClickListener {
                override fun onClick(dialog: DialogInterface, text: String) {
                    // A blank title is rejected here. The dialog stays open because it is
                    // dismissed only in the success callback.
                    if (text.isBlank()) {
                        Toast.makeText(this@ChildTaskActivity, getString(R.string.title_is_required), Toast.LENGTH_SHORT).show()
                        return
                    }
                    // A failed request leaves the dialog and the old title untouched, so the user
                    // can retry.
                    setChildTaskDetails(ChildTaskTitle(taskId, text)) {
                        dialog.dismiss()
                        tvTitle.text = text
                        data.title = text
                        data.updateDate = System.currentTimeMillis()
                        setResult(Activity.RESULT_OK, Intent().putExtra(CHILD_TASK_KEY, data))
                    }
                }
            })
        }
        tvAssignee.setOnClickListener {
            if (cbComplete.isChecked) {
                Toast.makeText(this, getString(R.string.the_task_has_been_completed), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The member list is read back from the launch Intent. The picked user arrives through
            // the RxActivityResult subscription, and only a RESULT_OK result is acted on.
            RxActivityResult.on(this).startIntent(UserListActivity.initIntent(this, intent.getParcelableArrayListExtra(PROJECT_MEMBERS_KEY)))
                .subscribe { result ->
                    if (result.resultCode() == Activity.RESULT_OK) {
                        val assignee = UserListActivity.getData(result.data())
                        // If UserListActivity returns no user, a null assignee id is sent. On
                        // success the assignee text is cleared and data.user holds nulls.
                        val assigneeId = assignee?.id
                        setChildTaskDetails(ChildTaskAssignee(taskId, assigneeId)) {
                            val avatar = assignee?.avatar
                            val name = assignee?.name
                            tvAssignee.text = name
                            if (tvAssignee.text.isNotBlank()) {
                                tvAssignee.setTineLeft(R.color.Color_LibBase_PrimaryDark)
                            }
                            data.assigneeId = assigneeId
                            data.user = SimpleUserInfoModel(avatar, assigneeId, name, name)
                            data.updateDate = System.currentTimeMillis()
                            setResult(Activity.RESULT_OK, Intent().putExtra(CHILD_TASK_KEY, data))
                        }
                    }
                }
        }
        // Created on the first deadline tap and reused afterwards, so the picker and its listener
        // are built once per screen.
        var timePickerView: TimePickerView? = null
        tvDeadline.setOnClickListener {
            if (cbComplete.isChecked) {
                Toast.makeText(this, getString(R.string.the_task_has_been_completed), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (timePickerView == null) {
                timePickerView = TimePickerBuilder(this, OnTimeSelectListener { date, _ ->
                    val time = date.time
                    // The picked Date is sent as epoch milliseconds and stored in data.dateDue.
                    // Only the day part is displayed.
                    setChildTaskDetails(ChildTaskDeadline(taskId, time)) {
                        data.dateDue = time
                        tvDeadline.text = time.toDate("yyyy-MM-dd")
                        if (tvDeadline.text.isNotBlank()) {
                            tvDeadline.setTineLeft(R.color.Color_LibBase_PrimaryDark)
                        }
                        data.updateDate = System.currentTimeMillis()
                        setResult(Activity.RESULT_OK, Intent().putExtra(CHILD_TASK_KEY, data))
                    }
                })
                    .setType(booleanArrayOf(true, true, true, false, false, false))
                    .setRangDate(Calendar.getInstance(), null)
                    .setDecorView(findViewById(android.R.id.content))
                    .build()
            }
            timePickerView!!.show()
        }
    }

    /**
     * Serialises any request object to a JSON body and posts it. method runs only in onSuccess, so
     * a failed request leaves the views, data and result unchanged.
     */
    fun setChildTaskDetails(any: Any, method: () -> Unit) {
        Net.getService(Service::class.java).setChildTaskDetails(RequestBodyHelper.createJsonBody(any))
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                override fun onSuccess(t: BaseNetworkRequest) {
                    method()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuInflater = menuInflater
        // Adds a text Delete button to the toolbar. It asks for confirmation before any request is
        // made.
        ToolbarHelper.builderTextBtn(menuInflater, menu,
            getString(R.string.delete),
            ContextCompat.getColor(this, R.color.Color_LibBase_PrimaryDark)) {
            NotificationHelper.showSimpleDialog(this, getString(R.string.delete_the_subtask_or_not),
                getString(R.string.confirm),
                DialogInterface.OnClickListener { _, _ ->
                    Net.getService(Service::class.java).deleteChildTask(getData(intent).id)
                        .compose(RxSchedulersHelper.network())
                        .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                            override fun onSuccess(t: BaseNetworkRequest) {
                                // This replaces any RESULT_OK set by earlier edits, so the caller
                                // sees only the delete.
                                setResult(DELETE_CHILD_TASK)
                                finish()
                            }
                        })
                }, getString(R.string.cancel), null)
        }
        return super.onCreateOptionsMenu(menu)
    }
}
