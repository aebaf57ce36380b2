/*
 * Holds the path strings used as router destinations, one constant per screen, plus an empty
 * nested ResultCode object. Callers pass these paths to the router instead of writing literals, so
 * each screen's path is defined in one place.
 */
package co.rendara.base.router.scheme

object RouterScheme {

    //主页
    const val IndexActivityPath = "/index"
    //登陆页
    const val LoginActivityPath = "/login"
    //工作日程
    const val ScheduleActivity = "/agenda"
    //新建日程
    const val CreateScheduleActivity = "/create_schedule"
    //工作报告
    const val WorkReportActivity = "/work_report"
    //工作笔记
    const val WorkNoteBooksActivity = "/work_note"
    //自动打卡
    const val AutoNaviAttendanceActivity = "/auto_navi_attendance"
    //打卡记录
    const val AttendanceRecordActivity = "/attendance_record"
    //外勤打卡记录
    const val FieldAttendanceRecordActivity = "/field_attendance_record"
    //考勤设置
    const val AttendanceSettingActivity = "/attendance_setting"
    //考勤统计
    const val AttendanceStatisticsActivity = "/attendance_statistics"
    //谷歌打卡
    const val GoogleAttendanceActivity = "/google_attendance"
    //新同事来了
    const val NewColleaguesActivity = "/new_colleagues"
    //公告
    const val AnnouncementActivity = "/announcement"
    //发布公告
    const val BuildAnnouncementActivity = "/build_announcement"
    //桌面任务
    const val DeskTaskActivity = "/desk_task"
    //项目列表
    const val ProjectListActivity = "/project"
    //个人会议列表
    const val PersonalMeetingListActivity = "/meeting"
    //新建会议
    const val CreateMeetingActivity = "/create_meeting"
    //审批列表
    const val ApprovalListActivity = "/approval"
    //审批类型
    const val ApprovalTypeActivity = "/approval_type"
    //文件管理
    const val FileActivity = "/file"
    //国内换地址
    const val PunchAddressCNActivity = "/punch_address_cn"
    //国外换地址
    const val PunchAddressENActivity = "/punch_address_en"

    object ResultCode {

    }
}
