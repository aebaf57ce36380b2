/*
 * Shows the attendance shifts as a list and lets the user edit, add or delete them, and reports
 * back whether any shift is still on. The presenter loads the shifts and deletes them, then calls
 * back into this view. The adapter is built lazily, on first use, because it needs the layout's
 * recyclerView. Edits, which change a row in place, and new shifts, which trigger a full reload,
 * both return through RxActivityResult subscriptions.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.module_attendance.adapter.AttendanceSettingAdapter
import kotlinx.android.synthetic.main.activity_attendance_setting.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.RecyclerViewItemDecoration
import rx_activity_result2.RxActivityResult

class AttendanceSettingActivity : BaseToolbarActivity(), AttendanceSettingContract.View {

    private val presenter : AttendanceSettingPresenter by lazy {
        AttendanceSettingPresenter(this)
    }

    /**
     * The first access must come after setContentView, because this block reads recyclerView and
     * attaches the adapter to it.
     */
    private val adapter by lazy {
        val adapter = AttendanceSettingAdapter().apply {
            // Tapping a row opens ClassSettingActivity with that row's id and applies the returned
            // result to the same position.
            setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener { _, position ->
                RxActivityResult.on(this@AttendanceSettingActivity)
                        .startIntent(ClassSettingActivity.initIntent(this@AttendanceSettingActivity,this@apply.data[position].id))
                .subscribe {
                    when (it.resultCode()) {
                        RESULT_OK -> {
                            val className = it.data()?.getStringExtra("class_name")
                            val classStatus = it.data()?.getBooleanExtra("class_status", false)
                            // The edited name and status are written into the existing model and
                            // only this row is redrawn, so the list is not fetched again.
                            this@apply.data[position].className = className
                            this@apply.data[position].status = classStatus
                            this@apply.notifyItemChanged(position)
                        }
                        // 班次已被删除
                        1000 -> this@apply.removeData(position)
                    }
                }
            })

            // The shift is taken when the row is long-pressed. Its row is found again by id and
            // removed only after the server confirms.
            setOnItemLongClickListener(BaseRecyclerViewAdapter.OnItemLongClickListener { _, position ->
                val item = this@apply.data[position]
                NotificationHelper.showSimpleDialog(this@AttendanceSettingActivity, getString(R.string.delete_this_shift_or_not),
                        getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                    presenter.deleteClass(item.id)
                },getString(R.string.cancel),null)
            } )
        }

        // A transparent 14dp divider only adds spacing between rows.
        val spaceDecoration = RecyclerViewItemDecoration.Builder(this@AttendanceSettingActivity)
                .thickness(DensityHelper.dip2px(this@AttendanceSettingActivity, 14f).toInt())
                .color(Color.TRANSPARENT)
                .create()

        recyclerView.run {
            addItemDecoration(spaceDecoration)
            layoutManager = LinearLayoutManager(this@AttendanceSettingActivity)
            // Here adapter is the local val, which hides the lazy property, so the lazy block does
            // not try to read itself while it runs.
            this.adapter = adapter
        }

        adapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_attendance_setting)
        initCenterTitle(getString(R.string.attendance_settings))
        setBorderEnable(false)

        // The result arrives in onGetAttendanceClassesSuccess, which replaces the adapter's whole
        // list.
        presenter.getAttendanceClasses()

    }

    override fun onBackPressed() {
        if (isFinishAttendance()){
            // The result must be set before super.onBackPressed, which finishes the activity.
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    /**
     * True only when no row has status true; for example, statuses [false, null] give a count of 0
     * and so true. If data is null, the comparison is null == 0, which is false.
     */
    private fun isFinishAttendance():Boolean = adapter.data?.count { it.status == true } == 0


    override fun onGetAttendanceClassesSuccess(attendanceSettings: MutableList<AttendanceSettingModel>) {
        this.adapter.setData(attendanceSettings)
    }

    override fun onDeleteClassSuccess(classId: Long?) {
        // The row is found by id, not by position, because rows may have moved between the dialog
        // and the server reply. If no row matches, the result is -1 and nothing is removed.
        val index = adapter.data.indexOfFirst { it.id == classId }
        if (index >= 0) adapter.removeData(index)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val menuItem = menuInflater
        // An id of -1L opens ClassSettingActivity to create a new shift rather than edit one.
        ToolbarHelper.builderTextBtn(menuItem, menu, getString(R.string.add_shift),ContextCompat.getColor(this@AttendanceSettingActivity,R.color.Color_LibBase_Accent)) {
            RxActivityResult.on(this@AttendanceSettingActivity)
                    .startIntent(ClassSettingActivity.initIntent(this@AttendanceSettingActivity,-1L))
                    .subscribe{

                        if (it.resultCode() == RESULT_OK) {
                            // The new shift's data is not read from the result, so the whole list
                            // is reloaded.
                            presenter.getAttendanceClasses()
                        }
                    }
        }

        return super.onCreateOptionsMenu(menu)
    }
}
