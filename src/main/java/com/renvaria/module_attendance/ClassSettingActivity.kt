/*
 * Edits one attendance shift: it creates a new shift when no id is passed, or loads an existing
 * one through the presenter and fills the form from it. Choices from bottom dialogs and
 * sub-screens (members, punch type, WiFi, punch times, address, reminders) are written straight
 * into one lazily created AttendanceSettingModel. After each change, checkCommitStatus decides
 * again whether the toolbar submit button is enabled. On submit, commit copies the remaining form
 * fields into the model, validates them, disables the button and passes the model to the
 * presenter. The presenter's success callbacks set a result, post a change event and finish.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent
import co.rendara.base.router.RouterManager

import com.norridor.bottomdialog.BottomDialog
import com.google.gson.Gson
import com.renvaria.core.entity.CompanyStructure
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.model.PunchAddTimeModel
import com.renvaria.core.entity.User
import com.renvaria.core.response.ContactsResponse
import com.renvaria.module_attendance.helper.PunchHelper

import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.setColor
import org.norridor.common.kxt.setSize
import org.norridor.common.util.ListUtils
import org.norridor.common.view.OneKeyClearEditText
import org.greenrobot.eventbus.EventBus

import rx_activity_result2.RxActivityResult

/**
 * Acts as the view for ClassSettingPresenter, which reports back through onGetClassDetailSuccess,
 * onCommitClassSuccess, onDeleteClassSuccess and onNetRequestComplete.
 */
class ClassSettingActivity : BaseToolbarActivity(), ClassSettingContract.View {

    /**
     * Built on first use, which is the detail request in edit mode or a later user action in
     * create mode.
     */
    private val presenter by lazy { ClassSettingPresenter(this) }
    /**
     * The getter creates a default model on the first read, so it never returns null and the many
     * ?. calls on it are never skipped. onGetClassDetailSuccess replaces the whole object with the
     * loaded one.
     */
    private var attendanceSettingModel: AttendanceSettingModel? = null
        get() {
            if (field == null) {
                field = AttendanceSettingModel()
            }
            return field
        }
    /**
     * Stays null until onCreateOptionsMenu builds the toolbar button, so any enable or disable
     * done before then has no effect.
     */
    private var btnSubmit: View? = null
    /**
     * The chosen punch location. Either this or a non-empty WiFi list must exist before a commit
     * is allowed.
     */
    private var positionModel: AttendanceSettingModel.Position? = null

    companion object {
        /**
         * initView reads the id back with a default of -1, and that value selects create mode.
         */
        fun initIntent(context: Context, classId: Long?):Intent {
            return Intent(
                    context, ClassSettingActivity::class.java
            ).putExtra(CLASS_ID_KEY, classId)
        }

        private const val CLASS_ID_KEY = "class_id"

        const val CLASS_NAME_KEY = "class_name"
        const val CLASS_STATUS_KEY = "class_status"
        /**
         * Used as the result code after a delete, so the caller can tell it apart from RESULT_OK
         * and RESULT_CANCELED.
         */
        const val DELETE_CLASS_SETTING = 1000
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_setting)

        initCenterTitle(getString(R.string.shift_settings))
        setBorderEnable(false)
        // Runs after setContentView, because every step inside it looks views up by id.
        initView()
    }

    override fun onCommitClassSuccess(attendanceSettingModel: AttendanceSettingModel) {

        showToast(getString(R.string.submitted_successfully))

        // Returns the name and status so the caller can update its row without reloading.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(CLASS_NAME_KEY, attendanceSettingModel.className)
                .putExtra(CLASS_STATUS_KEY, attendanceSettingModel.status))

        // Other screens listening on the default EventBus can refresh their attendance data when
        // this event arrives.
        EventBus.getDefault().post(MessageEvent("on_attendance_setting_changed"))
        finish()

    }

    override fun onNetRequestComplete() {
        // Re-enables the button that commit disabled before sending the request.
        btnSubmit?.isEnabled = true
    }

    private fun initView() {
        val classId = intent.getLongExtra(CLASS_ID_KEY, -1)
        // Edit mode. Here the switch listener, punch-time list and address click are only set up
        // later, in onGetClassDetailSuccess.
        if (classId != -1.toLong()) {
            presenter.getClassDetail(classId)
            // Sets the id on the temporary model. The loaded model that replaces it later brings
            // its own id.
            attendanceSettingModel?.id = classId
            findViewById<Button>(R.id.btnDelete).visibility = View.VISIBLE
        } else {
            //新建
            attendanceSettingModel?.timeList = PunchHelper.initTimeList()
            // New shifts start from the default time and workday lists from PunchHelper, filled in
            // at the same index order.
            attendanceSettingModel?.workdayList = PunchHelper.initWorkList()
            // Set before initSwitchAttendance attaches its listener, so this initial value
            // triggers no callback.
            findViewById<Switch>(R.id.swAttendance).isChecked = true
            initSwitchAttendance()
            // Shows the summary of the default times and captures them for the punch-time screen.
            setPunchTime()
            startPunchTime()
            startPunchAddress()
            findViewById<Button>(R.id.btnDelete).visibility = View.INVISIBLE
        }

        val classTitle = getString(R.string.no_need_to_sign_in_during_holidays)
        // Appends the hint text styled at 12sp in the light text colour.
        findViewById<TextView>(R.id.tvSynchronize).append(classTitle.setSize(DensityHelper.sp2px(this, 12f).toInt()).setColor(ContextCompat.getColor(this, R.color.Color_LibBase_Text_Light)))

        //点击 班组成员
        findViewById<LinearLayout>(R.id.llClassMember).setOnClickListener {

            // The picker gets the current members converted to CompanyStructure.Member, and its
            // result is converted back to contacts before it is stored.
            RxActivityResult.on(this).startIntent(
                    ClassMemberActivity.initIntent(this, classId, getMemberList())
            ).subscribe {
                if (it.resultCode() == Activity.RESULT_OK) {
                    val data = it.data()
                    val list = ClassMemberActivity.getIntent(data)
                    //保存到 attendanceSettingModel
                    attendanceSettingModel?.companyMemberInfoList = memberListToContacts(list)
                    checkCommitStatus()

                    // Shows the member count, or empty text when the returned list is null or
                    // empty.
                    findViewById<TextView>(R.id.tvClassMember).text =
                            if (list != null && list.size > 0) {
                                getString(R.string.have_choose_int_shift_members, list.size)
                            } else {
                                ""
                            }
                }
            }
        }

        //点击 打卡方式
        var mobileType = false
        // These flags live in the initView closure and are shared by the dialog's item listeners.
        // The dialog is inflated once on the first click and reused after that.
        var computerType = false
        var punchTypeBottomDialog: BottomDialog? = null
        findViewById<LinearLayout>(R.id.llPunchType).setOnClickListener {
            if (punchTypeBottomDialog == null) {
                val layout = View.inflate(this, R.layout.dialog_bottom_punch_type, null) as LinearLayout
                // Each child's index sets the punch type. 0 is phone only, 1 is computer only, 2
                // is both, and any later child clears both. For example, tapping the third child
                // sets phone=true and computer=true.
                for (i in 0 until layout.childCount) {
                    layout.getChildAt(i).setOnClickListener {
                        findViewById<TextView>(R.id.tvPunchType).text = (layout.getChildAt(i) as TextView).text.toString()
                        when (i) {
                            0 -> {
                                mobileType = true
                                computerType = false
                            }
                            1 -> {
                                mobileType = false
                                computerType = true
                            }
                            2 -> {
                                mobileType = true
                                computerType = true
                            }
                            else -> {
                                mobileType = false
                                computerType = false
                            }
                        }
                        //保存到 attendanceSettingModel
                        attendanceSettingModel?.computer = computerType
                        attendanceSettingModel?.phone = mobileType

                        punchTypeBottomDialog?.dismiss()
                    }
                }
                punchTypeBottomDialog = BottomDialog(layout)
            }
            punchTypeBottomDialog?.show()
        }

        //点击 打卡wifi
        findViewById<LinearLayout>(R.id.llPunchWifi).setOnClickListener {

            // Passes the current WiFi list so the picker opens with it, and on OK replaces the
            // list with whatever the picker returns.
            RxActivityResult.on(this).startIntent(
                    WifiListActivity.initIntent(this, attendanceSettingModel?.wifiList, true)
            ).subscribe {
                if (it.resultCode() == Activity.RESULT_OK) {
                    attendanceSettingModel?.wifiList = WifiListActivity.getData(it.data())

                    // Shows the selected WiFi names joined with "、".
                    findViewById<TextView>(R.id.tvPunchWifi).text =
                            ListUtils.listToString(attendanceSettingModel?.wifiList?.map { it?.name },
                                    "、")

                    checkCommitStatus()
                }
            }
        }

        //点击 上班提醒
        var workReminderBottomDialog: BottomDialog? = null
        findViewById<LinearLayout>(R.id.llWorkReminder).setOnClickListener {

            if (workReminderBottomDialog == null) {
                val layout = View.inflate(this, R.layout.dialog_bottom_reminder, null) as LinearLayout
                for (i in 0 until layout.childCount) {
                    layout.getChildAt(i).setOnClickListener {
                        findViewById<TextView>(R.id.tvWorkReminder).text = (layout.getChildAt(i) as TextView).text.toString()

                        //保存到 attendanceSettingModel
                        attendanceSettingModel?.remind = when (i) {
                            0 -> 10
                            1 -> 5
                            else -> 0
                        }
                        workReminderBottomDialog?.dismiss()
                    }
                }
                workReminderBottomDialog = BottomDialog(layout)
            }
            workReminderBottomDialog?.show()
        }

        //点击 下班提醒
        var downWorkReminderBottomDialog: BottomDialog? = null
        findViewById<LinearLayout>(R.id.llOffWorkReminder).setOnClickListener {

            if (downWorkReminderBottomDialog == null) {
                val layout = View.inflate(this, R.layout.dialog_bottom_down_reminder, null) as LinearLayout
                for (i in 0 until layout.childCount) {
                    layout.getChildAt(i).setOnClickListener {
                        findViewById<TextView>(R.id.tvOffWorkReminder).text = (layout.getChildAt(i) as TextView).text.toString()

                        //保存到 attendanceSettingModel
                        attendanceSettingModel?.downRemind = (i == 0)
                        downWorkReminderBottomDialog?.dismiss()
                    }
                }
                downWorkReminderBottomDialog = BottomDialog(layout)
            }
            downWorkReminderBottomDialog?.show()
        }

        findViewById<Button>(R.id.btnDelete).setOnClickListener {
            NotificationHelper.showSimpleDialog(this, getString(R.string.delete_this_shift_or_not),
                    getString(R.string.confirm), DialogInterface.OnClickListener { _, _ ->
                presenter.deleteClass(intent.getLongExtra(CLASS_ID_KEY, -1))
            }, getString(R.string.cancel), null)
        }

        findViewById<OneKeyClearEditText>(R.id.etClassName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Checks again on every text change, so the button follows the name field as the
                // user types.
                checkCommitStatus()
            }

        })
    }

    override fun onDeleteClassSuccess() {
        showToast(getString(R.string.submitted_successfully))

        // Sends no result data, only the delete code that the caller checks.
        setResult(ClassSettingActivity.DELETE_CLASS_SETTING)
        EventBus.getDefault().post(MessageEvent("on_attendance_setting_changed"))
        finish()
    }

    private fun commit() {

        //保存到 attendanceSettingModel
        attendanceSettingModel?.apply {
            // Form values are copied into the model before validation, so they stay in the model
            // even when a check below fails and returns early.
            className = findViewById<OneKeyClearEditText>(R.id.etClassName).text?.toString()
            legal = findViewById<Switch>(R.id.swSynchronize).isChecked
            status = findViewById<Switch>(R.id.swAttendance).isChecked
            whetherMendSign = findViewById<Switch>(R.id.swAllowPatch).isChecked
            // Keeps only the non-null ids of the selected WiFi entries.
            wifiIds = attendanceSettingModel?.wifiList?.mapNotNullTo(ArrayList()) { it?.id }

            // These are the same conditions checkCommitStatus uses, checked one by one so the user
            // sees the first one that fails.
            if (className.isNullOrEmpty()) {
                showToast(getString(R.string.please_enter_the_shift_name))
                return
            }
            if (attendanceSettingModel?.companyMemberInfoList.isNullOrEmpty()) {
                showToast(getString(R.string.please_add_at_least_one_shift_member))
                return
            }
            if (attendanceSettingModel?.wifiList.isNullOrEmpty() && positionModel == null) {
                showToast(getString(R.string.please_select_the_attendance_location_or_wifi))
                return
            }
            if (attendanceSettingModel?.workdayList.isNullOrEmpty()) {
                showToast(getString(R.string.please_select_a_sign_in_time))
                return
            }

            // Disabled until onNetRequestComplete, so the same request cannot be sent twice.
            btnSubmit?.isEnabled = false
            // The getter never returns null, so the !! cannot throw here.
            presenter.commitClass(attendanceSettingModel!!)
        }
    }

    private fun checkCommitStatus() {

        // Enabled only when the name is not empty, at least one member is chosen, WiFi or a
        // position is set, and at least one workday exists. For example, name "A", one member, no
        // WiFi and a null position leaves the button disabled.
        btnSubmit?.isEnabled = !(findViewById<OneKeyClearEditText>(R.id.etClassName).text?.toString().isNullOrEmpty() ||
                attendanceSettingModel?.companyMemberInfoList.isNullOrEmpty() ||
                (attendanceSettingModel?.wifiList.isNullOrEmpty() && positionModel == null) ||
                attendanceSettingModel?.workdayList.isNullOrEmpty())
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        // The button is created here, so commit can only be reached after the menu has been built.
        btnSubmit = ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.submit)) {
            commit()
        }

        // Earlier checks ran while the button was still null, so its first real state is set here.
        checkCommitStatus()

        return super.onCreateOptionsMenu(menu)
    }

    //点击 上下班时间
    private fun startPunchTime() {
        // Each workday is paired with the timeList entry at the same index; a workday with no
        // entry there gets null times. The list is captured by the click listener. Calling this again
        // replaces the listener and rebuilds the list from the current model.
        var punchTimeList = ArrayList<PunchAddTimeModel>()
        // Builds the list from the model as it is at call time. Later changes to the model only
        // reach the punch-time screen through the listener below or another call to this method.
        attendanceSettingModel?.workdayList?.forEachIndexed { index, _ ->
            punchTimeList.add(PunchAddTimeModel(index, attendanceSettingModel?.workdayList?.get(index), attendanceSettingModel?.timeList?.getOrNull(index)))
        }

        findViewById<LinearLayout>(R.id.llPunchTime).setOnClickListener {

            RxActivityResult.on(this).startIntent(
                    PunchTimeActivity.initIntent(this, punchTimeList)
            ).subscribe {
                if (it.resultCode() == Activity.RESULT_OK) {
                    val data = it.data()
                    val list = PunchTimeActivity.getIntent(data)

                    // Rebuilds both lists in the same order, so timeList entry i belongs to
                    // workday i. Null time slots are dropped from each group.
                    val timeList = ArrayList<List<AttendanceSettingModel.Times>>()
                    val workdayList = ArrayList<AttendanceSettingModel.Workday>()
                    list?.forEach { model ->
                        timeList.add(model.times.orEmpty().filterNotNull())
                        workdayList.add(model.workday!!)
                    }
                    // The next time the screen opens, it starts from the groups just returned.
                    punchTimeList = list

                    attendanceSettingModel?.workdayList = workdayList
                    attendanceSettingModel?.timeList = timeList

                    // Updates the summary label from the new first group.
                    setPunchTime()
                    checkCommitStatus()
                }
            }
        }
    }

    /**
     * Converts stored contacts into the member type the picker expects, taking the id, name, date,
     * avatar and the nested user's mobile from each contact.
     */
    internal fun getMemberList(): ArrayList<CompanyStructure.Member> {
        val list = arrayListOf<CompanyStructure.Member>()

        attendanceSettingModel?.companyMemberInfoList?.forEach {
            val member = CompanyStructure.Member(it?.userId,
                    0, null, it?.name, it?.updateDate, it?.avatar,
                    it?.user?.mobile)

            list.add(member)
        }

        return list
    }


    /**
     * The first pass builds a Data from four member fields. The second pass copies every field of
     * each entry into a new Data and builds its nested User again field by field.
     */
    internal fun memberListToContacts(list: ArrayList<CompanyStructure.Member>?): ArrayList<ContactsResponse.Data> {
        val contactsList = arrayListOf<ContactsResponse.Data>()

        list?.forEach {

            val model = ContactsResponse.Data(it?.userId, it?.userName, it?.avatar, it?.updateDate)

            contactsList.add(model)
        }

        return contactsList.map {
            val user = it?.user
            ContactsResponse.Data(it?.userId, it?.name, it?.avatar, it?.updateDate, it?.id, it?.createDate,
                    it?.compStringId, it?.email, it?.workers, it?.mobile, it?.status, it?.manager, it?.sex,
                    it?.birthdate, it?.position,
                    User(user?.account, user?.activiated, user?.address, user?.avatar, user?.birthdate,
                            user?.city, user?.country, user?.createDate, user?.updateDate, user?.currentCompany,
                            user?.description, user?.email, user?.id, user?.locale, user?.manager, user?.mobile,
                            user?.name, user?.password, user?.province, user?.sex, user?.smsCode,
                            user?.timezone))
        } as ArrayList<ContactsResponse.Data>
    }

    private fun startPunchAddress() {
        findViewById<LinearLayout>(R.id.llPunchAddress).setOnClickListener {
            // Request code 100 is matched in onActivityResult. The current position is passed so
            // the picker can start from it.
            RouterManager.startPunchAddressActivity(this, 100, positionModel)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            // A missing or null "position" extra clears both the stored positionArray and the
            // label.
            positionModel = data?.getParcelableExtra("position")
            if (positionModel == null) {
                attendanceSettingModel?.positionArray = null
                findViewById<TextView>(R.id.tvPunchAddress).text = null
            } else {
                // Stored as a JSON array with one element. onGetClassDetailSuccess reads back only
                // the first element.
                attendanceSettingModel?.positionArray = Gson().toJson(arrayListOf(positionModel))
                findViewById<TextView>(R.id.tvPunchAddress).text = positionModel?.name
            }

            checkCommitStatus()
        }
    }

    private fun initSwitchAttendance() {
        //更改考勤组状态
        findViewById<Switch>(R.id.swAttendance).setOnCheckedChangeListener { _, isChecked ->
            val classId = intent.getLongExtra(CLASS_ID_KEY, -1)
            // Only existing shifts send a status change at once. A new shift carries its status
            // through commit.
            if (classId != -1.toLong()) {
                presenter.modifyAttendanceStatus(classId, isChecked)
            }
        }
    }

    override fun onGetClassDetailSuccess(attendanceSettingModel: AttendanceSettingModel) {

        //先关掉监听器，防止初始化的时候改变状态导致未知的错误
        findViewById<Switch>(R.id.swAttendance).setOnCheckedChangeListener(null)
        // A null status shows as unchecked. The listener is attached again only after this, so
        // loading sends no status change.
        findViewById<Switch>(R.id.swAttendance).isChecked = attendanceSettingModel.status ?: false
        initSwitchAttendance()

        findViewById<OneKeyClearEditText>(R.id.etClassName).setText(attendanceSettingModel.className)
        // Shows a count of 0 when the member list is null.
        findViewById<TextView>(R.id.tvClassMember).text = getString(R.string.have_choose_int_shift_members, attendanceSettingModel.companyMemberInfoList?.size ?: 0)
        // The reverse of the punch-type dialog: both flags true give the combined text, and
        // neither gives empty text.
        findViewById<TextView>(R.id.tvPunchType).text = when {
            (attendanceSettingModel.phone == true && attendanceSettingModel.computer == true) -> getString(R.string.phone_and_computer)
            attendanceSettingModel.phone == true -> getString(R.string.phone)
            attendanceSettingModel.computer == true -> getString(R.string.computer)
            else -> ""
        }

        // Replaced before setPunchTime and startPunchTime run, because both read the field rather
        // than the parameter.
        this.attendanceSettingModel = attendanceSettingModel

        // A null or blank positionArray leaves no position. Otherwise the first parsed element is
        // used.
        positionModel = attendanceSettingModel.positionArray?.takeIf { it.isNotBlank() }?.let {
            ListUtils.jsonToList(it, AttendanceSettingModel.Position::class.java).firstOrNull()
        }

        findViewById<TextView>(R.id.tvPunchAddress).text = positionModel?.name
        // Edit mode wires the address click here, because initView skipped it.
        startPunchAddress()

        setPunchTime()
        // A remind value of 0 shows the on-time text. Any other value is formatted as minutes
        // ahead.
        findViewById<TextView>(R.id.tvWorkReminder).text = if (attendanceSettingModel.remind == 0) {
            getString(R.string.on_time)
        } else {
            getString(R.string.int_minutes_ahead, attendanceSettingModel.remind)
        }
        findViewById<TextView>(R.id.tvOffWorkReminder).text =
                if (attendanceSettingModel.downRemind == true) {
                    getString(R.string.on_time)
                } else {
                    getString(R.string.no_reminder)
                }
        findViewById<Switch>(R.id.swSynchronize).isChecked = attendanceSettingModel.legal ?: false
        findViewById<Switch>(R.id.swAllowPatch).isChecked = attendanceSettingModel.whetherMendSign ?: false

        // Captures the loaded workdays and times for the punch-time screen and wires its click.
        startPunchTime()

        findViewById<TextView>(R.id.tvPunchWifi).text =
                ListUtils.listToString(attendanceSettingModel.wifiList?.map { it?.name },
                        "、")
        // All loaded fields are in place now, so the submit state can be worked out.
        checkCommitStatus()
    }

    /**
     * Shows the first workday and the first time slot of its group, with a group-count suffix when
     * there is more than one workday. For example, 3 workdays add the suffix with 3.
     */
    internal fun setPunchTime() {
        val workDay = attendanceSettingModel?.workdayList?.firstOrNull()
        val times = attendanceSettingModel?.timeList?.firstOrNull()?.firstOrNull()
        val groupCount = attendanceSettingModel?.workdayList?.size
        val groupCountText = if (groupCount != null && groupCount > 1) {
            "等" + groupCount.toString() + "组"
        } else {
            ""
        }

        // When there is no first workday or first slot, the time list is cleared in the model and
        // the label is blanked.
        if (workDay == null || times == null) {
            attendanceSettingModel?.timeList?.clear()
            findViewById<TextView>(R.id.tvPunchTime).text = ""
        } else {
            findViewById<TextView>(R.id.tvPunchTime).text = "${PunchHelper.getAddress(workDay)}, " +
                    "${times.begin}-${times.end}$groupCountText"
        }
    }

    /**
     * Every message on this screen is shown as a short toast.
     */
    private fun showToast(content: String) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
    }
}
