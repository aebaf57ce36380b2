package co.rendara.base.application

import android.app.Application
import android.content.Context
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.event.MessageEvent
import co.rendara.base.router.interceptor.LoginInterceptor
import com.baidu.mapapi.SDKInitializer
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.contacts.NewColleaguesActivity
import com.renvaria.PushUtils
import com.renvaria.core.Interceptor.CommonParametersInterceptor
import com.renvaria.core.http.CommonInterface
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.module_attendance.AttendanceRecordActivity
import com.renvaria.module_attendance.AttendanceSettingActivity
import com.renvaria.module_attendance.AttendanceStatisticsActivity
import com.renvaria.module_attendance.FieldAttendanceRecordActivity
import com.renvaria.module_attendance_cn.AutoNaviAttendanceActivity
import com.renvaria.module_attendance_cn.PunchAddressActivity
import com.renvaria.login.activity.LoginActivity
import com.sankuai.waimai.router.Router
import com.renvaria.umeng.UmengConfig
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.litepal.LitePal
import org.norridor.net.http.Net

/**
 * The app's Application: sets up the language, the session store, the network with its base URL
 * setting, the local database, the router and push before any screen starts.
 */
open class BaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(AppContextWrapper.init(base))
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Applies the stored language (or the device's) once, so activities can follow it.
        AppContextWrapper.language = AppContextWrapper.language
        BaseParameters.init(this)
        Net.init(this, getString(R.string.base_url), CommonParametersInterceptor())
        LitePal.initialize(this)
        SDKInitializer.initialize(this)
        Router.init(DefaultRootUriHandler(this).apply { registerRoutes(this) })

        // push: the push SDK with its vendor channels; a device token is sent once signed in
        PushUtils.initPush(this) {}
        UmengConfig.initXiaoMi(this)
        UmengConfig.initHuaWei(this)
        EventBus.getDefault().register(this)
    }

    /** A new device token ("ON_POST_PUSH_TOKEN", at login or from the push SDK) goes to the server. */
    @Subscribe
    fun onMessageEvent(event: MessageEvent) {
        if (event.event == "ON_POST_PUSH_TOKEN") BaseParameters.pushToken?.let { CommonInterface.postPushToken(it) }
    }

    /**
     * Each router path (RouterManager, RouterScheme) to its screen; all but /login need a login, so
     * LoginInterceptor sends a user without a token there first.
     */
    private fun registerRoutes(root: DefaultRootUriHandler) {
        val login = LoginInterceptor()
        // shell: activity, login, desktop, discovery, contacts, mine
        root.register("/index", IndexActivity::class.java, login)
        root.register("/login", LoginActivity::class.java)
        root.register("/new_colleagues", NewColleaguesActivity::class.java, login)

        // attendance
        root.register("/auto_navi_attendance", AutoNaviAttendanceActivity::class.java, login)
        root.register("/attendance_record", AttendanceRecordActivity::class.java, login)
        root.register("/field_attendance_record", FieldAttendanceRecordActivity::class.java, login)
        root.register("/attendance_setting", AttendanceSettingActivity::class.java, login)
        root.register("/attendance_statistics", AttendanceStatisticsActivity::class.java, login)
        root.register("/punch_address_cn", PunchAddressActivity::class.java, login)

        // desk: notes, schedule
        root.register("/work_note", com.renvaria.desk.notes.WorkNoteBooksActivity::class.java, login)
        root.register("/agenda", com.renvaria.desk.schedule.ScheduleActivity::class.java, login)
        root.register("/create_schedule", com.renvaria.desk.schedule.CreateScheduleActivity::class.java, login)

        // desk: project, task, file
        root.register("/project", com.renvaria.desk.project.ProjectListActivity::class.java, login)
        root.register("/desk_task", com.renvaria.desk.task.DeskTaskActivity::class.java, login)
        root.register("/file", com.renvaria.desk.file.FileActivity::class.java, login)

        // desk: approval, meeting, report, announcement
        // report, announcement
        root.register("/work_report", com.renvaria.desk.report.WorkReportActivity::class.java, login)
        root.register("/announcement", com.renvaria.desk.announcement.AnnouncementActivity::class.java, login)
        root.register("/build_announcement", com.renvaria.desk.announcement.BuildAnnouncementActivity::class.java, login)
        // approval, meeting
        root.register("/approval", com.renvaria.desk.approval.ApprovalListActivity::class.java, login)
        root.register("/approval_type", com.renvaria.desk.approval.ApprovalTypeActivity::class.java, login)
        root.register("/meeting", com.renvaria.desk.meeting.PersonalMeetingListActivity::class.java, login)
        root.register("/create_meeting", com.renvaria.desk.meeting.CreateMeetingActivity::class.java, login)

    }

    companion object {
        private lateinit var instance: BaseApplication

        val context: Context
            @JvmName("context") get() = instance

        fun getContext(): Context = instance
    }
}
