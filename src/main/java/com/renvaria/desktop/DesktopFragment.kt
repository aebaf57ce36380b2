/*
 * Drives a dashboard that switches between a company mode and a personal mode depending on the
 * current company id. companyIdViewModel is the hub: onLoadData wires the banner, toolbar,
 * quick-creation popup, function grid and entrance cards, then assigns the id. Its observer
 * toggles visibility, rebuilds the grid and, in company mode, requests team info, affair counts
 * and attendance info through getData. Attendance info feeds attendanceInfoViewModel, whose
 * observer for type 4 requests the attendance status, which feeds attendanceStatusViewModel and
 * sets the punch button. Pull-to-refresh, onRestart and a successful team creation all reassign
 * the id to rerun that chain.
 */
package com.renvaria.desktop

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.application.BaseApplication
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.event.MessageEvent
import co.rendara.base.fragment.BaseLateInitFragment
import co.rendara.base.router.RouterManager

import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.core.helper.GpsHelper
import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.TeamInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AffairsResponse
import com.renvaria.core.response.AttendanceInfoResponse
import com.renvaria.core.response.AttendanceStatusResponse
import com.renvaria.core.response.ContactsResponse
import com.renvaria.core.response.TeamInfoResponse
import com.renvaria.desktop.adapter.DesktopFunctionAdapter
import com.renvaria.desktop.model.DesktopFunctionItem
import com.renvaria.desktop.team.CreateTeamActivity
import com.renvaria.desktop.team.SelectTeamActivity

import kotlinx.android.synthetic.main.module_desktop_fragment_main.view.*
import kotlinx.android.synthetic.main.module_desktop_item_banner.view.*

import org.norridor.common.banner.Banner
import org.norridor.common.banner.loader.ImageLoaderInterface
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.ViewHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.kxt.startActivityForResult
import org.norridor.common.kxt.toDoubleExact
import org.norridor.common.kxt.toIntExact
import org.norridor.common.view.ActionMenuView
import org.norridor.common.view.ArrowPopupWindow
import org.norridor.common.viewmodel.DataViewModel
import org.greenrobot.eventbus.EventBus

class DesktopFragment : BaseLateInitFragment() {

    /**
     * Request code passed to startActivityForResult for CreateTeamActivity and matched again in
     * onActivityResult.
     */
    val CREATE_TEAM = 1000
    /**
     * Current company id, where null or -1 means personal mode. Every assignment reruns the
     * observer registered in onLoadData, even when the id is unchanged, so reassigning the same id
     * is how the screen reloads.
     */
    private val companyIdViewModel: DataViewModel<Long> = DataViewModel()
    /**
     * Created lazily, so its observer is registered on first access, from getAttendanceInfo or the
     * "more" and punch actions. The observer dereferences view, so it only works while the content
     * view exists.
     */
    private val attendanceInfoViewModel: DataViewModel<AttendanceInfoResponse.Data> by lazy {
        DataViewModel<AttendanceInfoResponse.Data>().apply {
            observe(this@DesktopFragment, Observer {
                // The response type picks the card layout. Types 1 and 2 show a not-configured
                // state whose button opens attendance settings and is enabled only for managers.
                // Types 3 and 4 list the time ranges. Any other value, including a null response
                // or type, only stops the refresh spinner.
                when (it?.type?.toIntExact(2)) {
                    1 -> {
                        view.tvStatus.text = getString(R.string.attendance_disable)
                        view.tv_time_label.text = getString(R.string.attendance_not_set_please_contact_admin_open)
                        view.tvTime.visibility = View.GONE
                        view.btnPunch.isEnabled = BaseParameters.isManager
                        view.btnPunch.text = getString(R.string.attendance_open)
                        view.btnPunch.setOnClickListener { RouterManager.startAttendanceSettingActivity(context!!) }
                    }
                    2 -> {
                        view.tvStatus.text = getString(R.string.attendance_not_set)
                        view.tv_time_label.text = getString(R.string.attendance_not_set_please_contact_admin_setting)
                        view.tvTime.visibility = View.GONE
                        view.btnPunch.isEnabled = BaseParameters.isManager
                        view.btnPunch.text = getString(R.string.settings_attendance)
                        view.btnPunch.setOnClickListener { RouterManager.startAttendanceSettingActivity(context!!) }
                    }
                    4 -> {
                        // Builds one line per time range, skipping the separator at index 0 so
                        // there is no leading newline. For example, ranges 09:00–12:00 and
                        // 13:00–18:00 give "09:00 - 12:00\n13:00 - 18:00".
                        val timeBuild = StringBuffer()
                        it?.list?.forEachIndexed { index, time ->
                            timeBuild.append(if (index == 0) "" else "\n")
                                    .append(time.begin)
                                    .append(" - ")
                                    .append(time.end)
                        }
                        view.tvTime.text = timeBuild.toString()
                        view.tvTime.visibility = View.VISIBLE
                        view.tv_time_label.text = getString(R.string.attendance_time)

                        // This branch leaves the status text and the button text and enabled state
                        // to the attendanceStatusViewModel observer, which runs when this request
                        // answers; that response also finishes the refresh.
                        getAttendanceStatus()
                        // The button goes through startAttendanceActivity, which checks
                        // permissions and GPS before opening the punch screen.
                        view.btnPunch.setOnClickListener {
                            startAttendanceActivity()
                        }
                    }

                    3 -> {
                        val timeBuild = StringBuffer()
                        it?.list?.forEachIndexed { index, time ->
                            timeBuild.append(if (index == 0) "" else "\n")
                                    .append(time.begin)
                                    .append(" - ")
                                    .append(time.end)
                        }
                        view.tv_time_label.text = getString(R.string.attendance_time)
                        view.tvTime.text = timeBuild.toString()
                        view.tvTime.visibility = View.VISIBLE

                        // Type 3 still shows the time ranges but disables punching, with a
                        // completed label and a not-at-work status.
                        view.tvStatus.text = getString(R.string.not_work)
                        view.btnPunch.isEnabled = false
                        view.btnPunch.text = getString(R.string.attendance_complete)
                    }
                    else -> {
                        view.refreshLayout.finishRefresh()
                    }
                }

            })
        }
    }

    /**
     * Created lazily like the info model; its observer turns nextType into the status text, the
     * button label and the button's enabled flag.
     */
    private val attendanceStatusViewModel: DataViewModel<AttendanceStatusResponse.Data> by lazy {
        DataViewModel<AttendanceStatusResponse.Data>().apply {
            observe(this@DesktopFragment, Observer {
                var nextTypeTip: String
                var nextTypeAction: String
                var enable: Boolean
                // nextType 1 or 3 means not signed in, with sign-in enabled. 0 means signed in,
                // with sign-out enabled. 2 means signed out, with the button disabled. Anything
                // else, including null, shows "unknown" and disables it. For example, nextType 0
                // with time "09:02" shows the signed-in text followed by "(09:02)".
                when (it?.nextType?.toIntExact(-1)) {
                    1,3 -> {
                        nextTypeTip = getString(R.string.have_not_signed_in)
                        nextTypeAction = getString(R.string.sign_in)
                        enable = true
                    }
                    0 -> {
                        nextTypeTip = "${getString(R.string.signed_in)}(${it?.time})"
                        nextTypeAction = getString(R.string.sign_out)
                        enable = true
                    }
                    2 -> {
                        nextTypeTip = "${getString(R.string.signed_out)}(${it?.time})"
                        nextTypeAction = getString(R.string.sign_in_completed)
                        enable = false
                    }
                    else -> {
                        nextTypeTip = getString(R.string.unknown)
                        nextTypeAction = getString(R.string.unknown)
                        enable = false
                    }
                }
                view.tvStatus.text = nextTypeTip
                view.btnPunch.text = nextTypeAction
                view.btnPunch.isEnabled = enable
            })
        }
    }

    /**
     * Inflated once with no parent. The same instance is used as the popup content and is changed
     * by the companyId observer, which hides the announcement entry for non-managers.
     */
    private val quickCreationWindow: View by lazy {
        layoutInflater.inflate(R.layout.module_desktop_popup_quick_creation, null)
    }

    /**
     * Wires the four entries before building the window. Each listener opens its screen and then
     * dismisses the popup; the self-reference resolves at click time because by then the
     * initializer has finished.
     */
    private val menuArrowPopupWindow: ArrowPopupWindow by lazy {
        quickCreationWindow.findViewById<TextView>(R.id.tvCreateApproval).setOnClickListener {
            RouterManager.startApprovalTypeActivity(context!!)
            menuArrowPopupWindow.dismiss()
        }
        quickCreationWindow.findViewById<TextView>(R.id.tvCreateMeeting).setOnClickListener {
            RouterManager.startCreateMeetingActivity(context!!)
            menuArrowPopupWindow.dismiss()
        }
        quickCreationWindow.findViewById<TextView>(R.id.tvReleastAnnouncement).setOnClickListener {
            RouterManager.startBuildAnnouncementActivity(context!!)
            menuArrowPopupWindow.dismiss()
        }
        quickCreationWindow.findViewById<TextView>(R.id.tvCreateAgenda).setOnClickListener {
            RouterManager.startCreateScheduleActivity(context!!)
            menuArrowPopupWindow.dismiss()
        }
        ArrowPopupWindow(quickCreationWindow)
    }

    /**
     * Contacts with status 0 from the last company contact list, handed to the new-colleagues
     * screen. It stays empty until getPendingContactsList succeeds and is left unchanged when
     * there is no company id.
     */
    private var pendingContacts: ArrayList<ContactsResponse.Data> = arrayListOf()

    private var addMenuView: ActionMenuView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.module_desktop_fragment_main, container, false).apply {
            ViewHelper.fitsSystemWindows(this)
        }
    }

    /**
     * Runs the one-time setup. Order matters: the companyId observer uses desktopFunctionAdapter
     * and addMenuView, so both are created before the observer is registered, and the observer is
     * registered before the id is first assigned.
     */
    override fun onLoadData() {
        super.onLoadData()
        // The banner pages hold drawable resource ids; each page inflates the banner item layout
        // and shows the id in ivBannerImg.
        view.banner.setImageLoader(object : ImageLoaderInterface<Int> {
            override fun createImageView(context: Context?): View {
                return LayoutInflater.from(context).inflate(R.layout.module_desktop_item_banner, null, false)
            }

            override fun displayImage(res: Int, view: View?) {
                view?.ivBannerImg?.setImageResource(res)
            }
        })
        view.banner.setBannerStyle(1)
        view.banner.setIndicatorGravity(6)
        view.banner.setDelayTime(2000)
        // The banner has a single local image.
        val datas = listOf(R.mipmap.img_desktop_banner)
        (view.banner as Banner<Int>).setImages(datas)
        view.banner.start()
        view.toolbar.setNavigationIcon(R.drawable.ic_menu_black_21dp)
        // A non-null context captured once for all the listeners below; the !! throws if the
        // fragment has no context at this point.
        val context = this.context!!
        view.toolbar.setNavigationOnClickListener { startActivity(SelectTeamActivity::class.java) }
        view.toolbar.inflateMenu(R.menu.module_desktop_menu_add)
        // Kept in a field so the companyId observer can show the add button only in company mode.
        addMenuView = view.toolbar.menu?.findItem(R.id.menu_item_add)?.actionView as ActionMenuView
        addMenuView?.setImageResource(R.drawable.ic_add_21dp)
        addMenuView?.setOnClickListener {
            // Opens the quick-creation popup anchored to the add button, with a horizontal offset
            // of -60 and no vertical offset.
            menuArrowPopupWindow.show(it, -60, 0)
        }
        view.toolbar.setTitleMarginStart(DensityHelper.dip2px(this.context, 3f).toInt())

        // The function items are laid out in a three-column grid.
        view.recyclerView.layoutManager = GridLayoutManager(activity, 3)
        val desktopFunctionAdapter = DesktopFunctionAdapter()
        view.recyclerView.adapter = desktopFunctionAdapter
        // Dispatches on the item tag set in getFunctionItems, and unknown tags do nothing. The
        // "more" entry passes the current attendance info and status values, and touching those
        // lazy models here registers their observers if that has not happened yet.
        desktopFunctionAdapter.setOnItemClickListener { _, position ->
            when (desktopFunctionAdapter.data[position].tag) {
                "approval" -> {
                    RouterManager.startApprovalListActivity(context)
                }
                "attendance" -> {
                    startAttendanceActivity()
                }
                "meeting" -> {
                    RouterManager.startMeetingActivity(context)
                }
                "announcement" -> {
                    RouterManager.startAnnouncementActivity(context)
                }
                "more" -> {
                    DesktopMoreActivity.start(context, attendanceInfoViewModel.getValue(), attendanceStatusViewModel.getValue())
                }
                "file" -> {
                    // Without a company the files belong to the user (type 3), otherwise to the company (type 1)
                    val companyId = BaseParameters.companyId
                    val fileType = if (companyId == null) 3 else 1
                    // When there is no company id, the user id is passed as the owner instead.
                    RouterManager.startFileActivity(context, companyId ?: BaseParameters.userId, fileType)
                }
                "me" -> {
                    RouterManager.startDeskTaskActivity(context)
                }
                "work_report" -> {
                    RouterManager.startWorkReportActivity(context)
                }
                "project" -> {
                    RouterManager.startProjectListActivity(context)
                }
                "work_notes" -> {
                    RouterManager.startWorkNoteBooksActivity(context)
                }
                "agenda" -> {
                    RouterManager.startScheduleActivity(context)
                }
            }
        }

        // The affair counters double as links; getTeamAffairs fills in their text.
        view.tvApproval.setOnClickListener { RouterManager.startApprovalListActivity(context) }
        view.tvReport.setOnClickListener { RouterManager.startWorkReportActivity(context) }
        view.tvMeeting.setOnClickListener { RouterManager.startMeetingActivity(context) }
        view.tvAnnouncement.setOnClickListener { RouterManager.startAnnouncementActivity(context) }


        // The add-team and create-team icons are hidden when AppContextWrapper.isChinese is true.
        view.ivAddTeam.visibility = if (AppContextWrapper.isChinese) View.GONE else View.VISIBLE
        view.ivAddTeam.setOnClickListener { RouterManager.startNewColleaguesActivity(context, pendingContacts) }
        view.btnAddTeam.setOnClickListener { RouterManager.startNewColleaguesActivity(context, pendingContacts) }
        // Closing writes the flag to BaseParameters, so later runs of the companyId observer keep
        // this card hidden.
        view.btnAddTeamClose.setOnClickListener {
            BaseParameters.showAddTeamEntrance = false
            view.clAddEntrance.visibility = View.GONE
        }


        view.ivCreateTeam.visibility = if (AppContextWrapper.isChinese) View.GONE else View.VISIBLE
        // The chosen team is handled in onActivityResult under CREATE_TEAM.
        view.ivCreateTeam.setOnClickListener { startActivityForResult(CreateTeamActivity::class.java, CREATE_TEAM) }
        view.btnCreateTeam.setOnClickListener { startActivityForResult(CreateTeamActivity::class.java, CREATE_TEAM) }
        view.btnCreateTeamClose.setOnClickListener {
            BaseParameters.showCreateTeamEntrance = false
            view.clCreateEntrance.visibility = View.GONE
        }

        companyIdViewModel.observe(this, Observer {
            // state is true only for a non-null id other than -1. For example, null gives personal
            // mode: refresh disabled, banner shown, add menu and processing views hidden.
            var state = (it != null && it != -1L)
            var visibility = if (state) View.VISIBLE else View.GONE
            view.refreshLayout.setEnableRefresh(state)
            view.layout_transition_processing.visibility = visibility
            view.tv_transition_processing_label.visibility = visibility
            view.banner.visibility = if (state) View.GONE else View.VISIBLE
            addMenuView?.visibility = if (state) View.VISIBLE else View.GONE



            // The add entrance shows only in company mode and the create entrance only in personal
            // mode, and each only while its dismiss flag is still set.
            if (BaseParameters.showAddTeamEntrance) {
                view.clAddEntrance.visibility = if (state) View.VISIBLE else View.GONE
            } else {
                view.clAddEntrance.visibility = View.GONE
            }

            if (BaseParameters.showCreateTeamEntrance) {
                view.clCreateEntrance.visibility = if (state) View.GONE else View.VISIBLE
            } else {
                view.clCreateEntrance.visibility = View.GONE
            }


            // The grid is rebuilt on every id change: six items in company mode, five in personal
            // mode.
            desktopFunctionAdapter.setData(getFunctionItems(state))
            if (state) {
                // Only company mode issues requests. Personal mode sets a fixed title and loads
                // nothing.
                getData(it!!)
            } else {
                view.toolbar.title = getString(R.string.person)
            }
            quickCreationWindow.findViewById<TextView>(R.id.tvReleastAnnouncement).visibility = if(BaseParameters.isManager) View.VISIBLE else View.GONE
            // Re-lays out the popup after the announcement entry's visibility may have changed.
            menuArrowPopupWindow.requestLayout()

        })
        // A pull reassigns the id, which reruns the observer and its requests, and also reloads
        // the pending contacts.
        view.refreshLayout.setOnRefreshListener {
            companyIdViewModel.value = BaseParameters.companyId
            getPendingContactsList()
        }
        // The first assignment triggers the first load.
        companyIdViewModel.value = BaseParameters.companyId

        dismissLoadingView()
        getPendingContactsList()
    }


    /**
     * Returns early without a company. Otherwise it sorts the list by name when there is more than
     * one entry and keeps only status 0. For example, [B(0), A(1), C(0)] sorts to A, B, C and
     * leaves pending [B, C]. Both the success and failure paths end the refresh.
     */
    private fun getPendingContactsList() {
        if (BaseParameters.companyId == null) {
            return
        }
        TeamInterface.getCompanyContactList(BaseParameters.companyId, object : IOnRequestCallback<ContactsResponse> {
            override fun onSuccess(response: ContactsResponse) {
                val responseData = response.data
                responseData?.let {
                    if (it.count() > 1) {
                        it.sortBy { it?.name }
                    }
                }
                pendingContacts = ArrayList(responseData?.filter { it?.status == 0 } ?: emptyList())

                view.refreshLayout.finishRefresh()
            }

            override fun onFailure(code: Int, message: String?) {
                super.onFailure(code, message)
                view.refreshLayout.finishRefresh()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results are handled; teamId falls back to -1 when there is no intent or no
        // extra.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CREATE_TEAM -> {
                    val teamId = data?.getLongExtra("companyId", -1L) ?: -1L
                    showLoadingView()
                    // On success the companyId and manager flag are taken from the response, where
                    // any non-null, non-zero manager value means manager. The id is then pushed to
                    // the view model to reload the screen, and "on_team_changed" is posted. The
                    // loading view is dismissed on both outcomes.
                    TeamInterface.selectTeam(teamId, object : BaseRequestCallback<TeamInfoResponse>(uniqueCode) {

                        override fun onSuccess(response: TeamInfoResponse) {
                            dismissLoadingView()
                            response.data?.run {
                                BaseParameters.companyId = id
                                BaseParameters.isManager = manager != null && manager != 0
                                companyIdViewModel.value = BaseParameters.companyId
                                EventBus.getDefault().post(MessageEvent("on_team_changed"))
                            }
                        }

                        override fun onFailure(code: Int, message: String?) {
                            super.onFailure(code, message)
                            dismissLoadingView()
                        }
                    })

                }
            }
        }
    }

    /**
     * Builds the grid entries. Their tags must match the cases in the click dispatch in
     * onLoadData.
     */
    private fun getFunctionItems(isCompanyMode: Boolean): ArrayList<DesktopFunctionItem> {
        return if (isCompanyMode) {
            arrayListOf(
                    DesktopFunctionItem(getString(R.string.project), R.drawable.ic_menu_project, "project"),
                    DesktopFunctionItem(getString(R.string.file), R.drawable.ic_menu_file, "file"),
                    DesktopFunctionItem(getString(R.string.approval), R.drawable.ic_menu_approval, "approval"),
                    DesktopFunctionItem(getString(R.string.attendance), R.drawable.ic_menu_attendance, "attendance"),
                    DesktopFunctionItem(getString(R.string.meeting), R.drawable.ic_menu_meeting, "meeting"),
                    DesktopFunctionItem(getString(R.string.more), R.drawable.ic_menu_more, "more")
            )
        } else {
            arrayListOf(
                    DesktopFunctionItem(getString(R.string.my_task), R.drawable.ic_menu_mine_task, "me"),
                    DesktopFunctionItem(getString(R.string.project), R.drawable.ic_menu_project, "project"),
                    DesktopFunctionItem(getString(R.string.file), R.drawable.ic_menu_file, "file"),
                    DesktopFunctionItem(getString(R.string.agenda), R.drawable.ic_menu_schedule, "agenda"),
                    DesktopFunctionItem(getString(R.string.work_notes), R.drawable.ic_menu_work_notes, "work_notes")
            )
        }
    }

    /**
     * Fires three independent requests. Only the attendance one cascades further, into the status
     * request.
     */
    private fun getData(companyId: Long) {
        getTeamInfo(companyId)
        getTeamAffairs(companyId)
        getAttendanceInfo()
    }

    private fun getTeamInfo(companyId: Long) {
        // Stores the name in BaseParameters and also shows it as the toolbar title.
        TeamInterface.getTeamInfo(companyId, object : BaseRequestCallback<TeamInfoResponse>(uniqueCode) {
            override fun onSuccess(response: TeamInfoResponse) {
                response.data?.run {
                    BaseParameters.companyName = name
                    view.toolbar.title = name
                }
            }
        })
    }

    private fun getTeamAffairs(companyId: Long) {
        TeamInterface.getAffairs(companyId, object : BaseRequestCallback<List<AffairsResponse.Data>>() {
            override fun onSuccess(response: List<AffairsResponse.Data>) {
                response.forEach {
                    // Counts above 99 are shown as "99+", so 150 gives "99+" and 7 gives "7".
                    // Unknown types are ignored, and a counter missing from the response keeps its
                    // previous text.
                    var count = it.count.toIntExact(0)
                    var countText = if (count > 99) "99+" else count.toString()
                    when (it.type) {
                        "approval" -> {
                            view.tvApproval.text = countText
                        }
                        "meeting" -> {
                            view.tvMeeting.text = countText
                        }
                        "proclamation" -> {
                            view.tvAnnouncement.text = countText
                        }
                        "workReport" -> {
                            view.tvReport.text = countText
                        }
                    }
                }
            }
        })
    }

    private fun getAttendanceInfo() {
        AttendanceInterface.getAttendanceInfo(object : BaseRequestCallback<AttendanceInfoResponse.Data>(uniqueCode) {
            override fun onSuccess(response: AttendanceInfoResponse.Data) {
                // Assigning the value runs the attendanceInfoViewModel observer.
                attendanceInfoViewModel.value = response
            }
        })
    }

    private fun getAttendanceStatus() {
        AttendanceInterface.getAttendanceStatus(object : BaseRequestCallback<AttendanceStatusResponse.Data>(uniqueCode) {
            override fun onSuccess(response: AttendanceStatusResponse.Data) {
                // Runs the status observer first, then ends the refresh spinner.
                attendanceStatusViewModel.value = response
                view.refreshLayout.finishRefresh()
            }
        })
    }

    /**
     * Does nothing while no attendance info is loaded. With a company and type 4 it opens the
     * punch screen. Otherwise managers get a dialog leading to attendance settings, and other
     * users get a toast.
     */
    private fun validateAttendanceInfo() {
        attendanceInfoViewModel.valueOrNull?.let {
            if (BaseParameters.companyId != null && it.type?.toIntExact() == 4) {
                startAttendanceActivity()
                return
            }
            if (BaseParameters.isManager) {
                AlertDialog.Builder(context!!)
                        .setTitle(R.string.please_set_ths_attendance_first)
                        .setMessage(R.string.please_set_ths_attendance_first)
                        .setPositiveButton(R.string.confirm) { dialog, _ ->
                            dialog?.cancel()
                            RouterManager.startAttendanceSettingActivity(context!!)
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .setCancelable(false)
                        .create()
                        .show()
            } else {
                Toast.makeText(BaseApplication.context, getString(R.string.no_attendance_is_set_yet), Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun startAttendanceActivity() {
        // Asks for the three permissions together. With RxPermissions the single boolean is true
        // only when all are granted, and nothing happens otherwise.
        RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
            if (it) {
                // With GPS off, a hint dialog is shown whose action opens the GPS settings, and
                // the punch screen is not opened.
                if (!GpsHelper.isOPen(context!!)) {
                    NotificationHelper.showHintDialog(context!!, "该模块需要开启定位功能") { GpsHelper.toOpenGPS(activity as Activity) }
                } else {
                    // Does nothing until attendance info is loaded. It passes the coordinates, the
                    // range (0.0 when absent), the type, nextType (-1 when no status is loaded),
                    // the sign time and the Wi-Fi list.
                    attendanceInfoViewModel.valueOrNull?.let {
                        Log.d("TAG","attendanceStatusViewModel.nextType::"+ (attendanceStatusViewModel.value?.nextType?.toIntExact(-1) ?: -1))
                        RouterManager.startAttendanceActivity(context!!, it.latitude?.toDoubleExact(), it.longitude?.toDoubleExact(),
                                it.attendanceRange?.toDoubleExact() ?: 0.0, it.type.toIntExact(-1),
                                attendanceStatusViewModel.value?.nextType?.toIntExact(-1) ?: -1,
                                attendanceStatusViewModel.value?.signTime,
                                it.attendanceWifiList)
                    }
                }

            }
        }
    }

    /**
     * Reassigning the id whenever onRestart is called reloads the whole screen, so team or
     * attendance changes made in other screens show up.
     */
    override fun onRestart() {
        super.onRestart()
        companyIdViewModel.value = BaseParameters.companyId
    }
}
