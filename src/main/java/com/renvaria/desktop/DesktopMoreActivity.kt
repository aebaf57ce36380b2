/*
 * Shows a three-column grid of function shortcuts and opens the matching screen when a tile is
 * tapped. Attendance data and status data arrive as Parcelable intent extras set by start, and are
 * read back from the intent each time they are used. A tap is routed by the tile's tag string. The
 * attendance tile first requests location and storage permissions and checks that GPS is on. It
 * then passes coordinates, range, type and next sign type from those extras to the attendance
 * screen.
 */
package com.renvaria.desktop

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.application.BaseApplication
import co.rendara.base.router.RouterManager

import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.core.helper.GpsHelper
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AttendanceInfoResponse
import com.renvaria.core.response.AttendanceStatusResponse
import com.renvaria.desktop.adapter.DesktopFunctionAdapter
import com.renvaria.desktop.model.DesktopFunctionItem

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.kxt.toDoubleExact
import org.norridor.common.kxt.toIntExact

class DesktopMoreActivity : BaseToolbarActivity() {

    companion object {

        /**
         * Extra keys shared by start and the two getters; renaming one side alone makes the
         * getters return null.
         */
        private const val ATTENDANCE_INFO = "AttendanceInfo"
        private const val ATTENDANCE_STATUS = "AttendanceStatus"

        /**
         * Either argument may be null; the getters then yield null, and the attendance tile will
         * not open its screen without attendanceInfo.
         */
        fun start(context: Context, attendanceInfo: AttendanceInfoResponse.Data?, attendanceStatus: AttendanceStatusResponse.Data?) {
            context.startActivity(
                Intent(context, DesktopMoreActivity::class.java)
                    .putExtra(ATTENDANCE_INFO, attendanceInfo)
                    .putExtra(ATTENDANCE_STATUS, attendanceStatus)

            )
        }

    }

    /**
     * Not cached: each access deserializes the extra again from the launching intent.
     */
    val attendanceInfo: AttendanceInfoResponse.Data?
        get() = intent.getParcelableExtra<AttendanceInfoResponse.Data>(ATTENDANCE_INFO)

    val attendanceStatus: AttendanceStatusResponse.Data?
        get() = intent.getParcelableExtra<AttendanceStatusResponse.Data>(ATTENDANCE_STATUS)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.module_desktop_activity_desktop_more)
        initCenterTitle(getString(R.string.functions))
        setBorderEnable(false)

        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        // Three columns, so the ten tiles from getFunctionItems lay out as rows of 3, 3, 3 and 1.
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val adapter = DesktopFunctionAdapter()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Set before the click listener so that data[position] always refers to an item from this
        // list.
        adapter.setData(getFunctionItems())

        adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
            override fun onClicked(v: View?, position: Int) {
                // The tags here must match those given in getFunctionItems exactly; a tag with no
                // branch makes the tap do nothing.
                when ((adapter.data[position] as DesktopFunctionItem).tag) {
                    "agenda" -> RouterManager.startScheduleActivity(this@DesktopMoreActivity)
                    "work_notes" -> RouterManager.startWorkNoteBooksActivity(this@DesktopMoreActivity)
                    "project" -> RouterManager.startProjectListActivity(this@DesktopMoreActivity)
                    "work_report" -> RouterManager.startWorkReportActivity(this@DesktopMoreActivity)
                    "me" -> RouterManager.startDeskTaskActivity(this@DesktopMoreActivity)
                    "file" -> {
                        // Company files when a company is selected, otherwise the user's own files
                        val companyId = BaseParameters.companyId
                        // Example: with no companyId, the user's id is sent with type 3; with a
                        // companyId, that id is sent with type 1.
                        val id = companyId ?: BaseParameters.userId
                        val type = if (companyId == null) 3 else 1
                        RouterManager.startFileActivity(this@DesktopMoreActivity, id, type)
                    }
                    "announcement" -> RouterManager.startAnnouncementActivity(this@DesktopMoreActivity)
                    "meeting" -> RouterManager.startMeetingActivity(this@DesktopMoreActivity)
                    "approval" -> RouterManager.startApprovalListActivity(this@DesktopMoreActivity)
                    "attendance" -> startAttendanceActivity()
                }
            }
        })
    }

    private fun validateAttendanceInfo() {
        val info = attendanceInfo ?: return
        if (BaseParameters.companyId == null || (info.type == null || info.type!!.toIntExact() != 4)) {
            if (BaseParameters.isManager) {
                val dialog = AlertDialog.Builder(this)
                    .setTitle(R.string.please_set_ths_attendance_first)
                    .setMessage(R.string.please_set_ths_attendance_first)
                    .setPositiveButton(R.string.confirm) { dialog, _ ->
                        dialog?.cancel()
                        RouterManager.startAttendanceSettingActivity(this)
                    }.setNegativeButton(R.string.cancel, null)
                    .setCancelable(false)
                    .create()
                dialog.show()
            } else {
                Toast.makeText(BaseApplication.context, getString(R.string.no_attendance_is_set_yet), Toast.LENGTH_SHORT).show()
            }
            return
        }
        startAttendanceActivity()
    }

    /**
     * Runs on every attendance tap; the GPS check and the read of the extras happen only after the
     * permission result arrives.
     */
    private fun startAttendanceActivity() {
        RxPermissions(this)
            .request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe {
                if (it) {
                    // With GPS off, a hint dialog is shown whose action opens the GPS settings,
                    // and the attendance screen is not started on this tap.
                    if (!GpsHelper.isOPen(this@DesktopMoreActivity)) {
                        NotificationHelper.showHintDialog(this@DesktopMoreActivity, "该模块需要开启定位功能") {
                            GpsHelper.toOpenGPS(this@DesktopMoreActivity)
                        }
                        return@subscribe
                    }
                    // Without the attendanceInfo extra there are no coordinates to pass, so the
                    // tap ends silently.
                    val workStatus = attendanceInfo ?: return@subscribe
                    Log.d("TAG", "attendanceStatusViewModel.nextType::${attendanceStatus?.nextType.toIntExact(-1)}")
                    // Defaults apply when data is missing: the range becomes 0.0 and the next sign
                    // type becomes -1 if the status, or its nextType, is absent. Latitude,
                    // longitude, sign time and the Wi-Fi list are passed through and may be null.
                    RouterManager.startAttendanceActivity(this@DesktopMoreActivity,
                        workStatus.latitude?.toDoubleExact(),
                        workStatus.longitude?.toDoubleExact(),
                        workStatus.attendanceRange?.toDoubleExact() ?: 0.0,
                        workStatus.type.toIntExact(),
                        attendanceStatus?.nextType?.toIntExact(-1) ?: -1,
                        attendanceStatus?.signTime,
                        workStatus.attendanceWifiList
                    )
                }
            }
    }

    private fun getFunctionItems(): ArrayList<DesktopFunctionItem> {
        // Every entry is non-null, so all ten are kept, and their order here is the order of the
        // tiles in the grid.
        val list = listOfNotNull(
            DesktopFunctionItem(getString(R.string.project), R.drawable.ic_menu_project, "project"),
            DesktopFunctionItem(getString(R.string.file), R.drawable.ic_menu_file, "file"),
            DesktopFunctionItem(getString(R.string.approval), R.drawable.ic_menu_approval, "approval"),
            DesktopFunctionItem(getString(R.string.attendance), R.drawable.ic_menu_attendance, "attendance"),
            //communicate
            DesktopFunctionItem(getString(R.string.meeting), R.drawable.ic_menu_meeting, "meeting"),

            //mine
            DesktopFunctionItem(getString(R.string.my_task), R.drawable.ic_menu_mine_task, "me"),
            //other
            DesktopFunctionItem(getString(R.string.announcement), R.drawable.ic_menu_announcement, "announcement"),
            DesktopFunctionItem(getString(R.string.agenda), R.drawable.ic_menu_schedule, "agenda"),
            DesktopFunctionItem(getString(R.string.work_report), R.drawable.ic_menu_work_report, "work_report"),
            DesktopFunctionItem(getString(R.string.work_notes), R.drawable.ic_menu_work_notes, "work_notes")
        )
        // Copies the read-only list into a new ArrayList to match the declared return type.
        return ArrayList<DesktopFunctionItem>().apply { addAll(list) }
    }
}
