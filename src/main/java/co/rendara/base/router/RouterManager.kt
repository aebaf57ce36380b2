/*
 * Opens app screens through WMRouter by path. Screens that need no data go through startUri with
 * the path alone. The others build a DefaultUriRequest, add extras and an optional request code,
 * then start it. The attendance and punch-address screens share private helpers that put the same
 * extra keys, so their public variants differ only in path. The generic entry points forward to
 * the AutoNavi and CN variants. Key names sit in nested objects so the receiving screens can read
 * extras under the same names.
 */
package co.rendara.base.router

import android.content.Context
import com.sankuai.waimai.router.Router.startUri
import com.sankuai.waimai.router.common.DefaultUriRequest
import com.renvaria.core.entity.FilesAndFolders
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.model.WifiDataModel
import com.renvaria.core.response.ContactsResponse

object RouterManager {

    /**
     * Extra names written by doStartAttendanceActivity; the attendance screens must read these
     * exact keys.
     */
    object Attendance {
        const val LATITUDE_KEY = "latitude"
        const val LONGITUDE_KEY = "longitude"
        const val RANGE_KEY = "range"
        const val INFO_TYPE_KEY = "info_type"
        const val NEXT_TYPE_KEY = "next_type"
        const val SIGN_TIME_KEY = "sign_time"
        const val WIFI_DATA_KEY = "wifi_data"
    }

    object PunchAddress {
        /**
         * Key under which dostartPunchAddressActivity puts the position model, which may be null.
         */
        const val POSITION_EXTRA = "position"
    }

    object File {
        /**
         * Used by both startFileActivity and startAttendanceSettingActivity, so a caller that
         * launches both gets the same request code for each result.
         */
        const val REQUEST_CODE = 100
    }

    fun startIndexActivity(context: Context) {
        startUri(context, "/index")
    }

    fun startLoginActivity(context: Context) {
        startUri(context, "/login")
    }

    fun startDeskTaskActivity(context: Context) {
        startUri(context, "/desk_task")
    }

    fun startProjectListActivity(context: Context) {
        startUri(context, "/project")
    }

    /**
     * The id and parentDir may be null and are put as they are. Because the request carries
     * request code 100, the result can be matched by the caller.
     */
    fun startFileActivity(context: Context, id: Long?, type: Int, parentDir: FilesAndFolders.Dir? = null) {
        DefaultUriRequest(context, "/file").activityRequestCode(File.REQUEST_CODE)
                .putExtra("id", id)
                .putExtra("type", type)
                .putExtra("parentDir", parentDir)
                .start()
    }

    fun startApprovalListActivity(context: Context) {
        startUri(context, "/approval")
    }

    fun startAnnouncementActivity(context: Context) {
        startUri(context, "/announcement")
    }

    fun startScheduleActivity(context: Context) {
        startUri(context, "/agenda")
    }

    /**
     * The whole list goes under the single extra key "data".
     */
    fun startNewColleaguesActivity(context: Context, pendingContacts: ArrayList<ContactsResponse.Data>) {
        DefaultUriRequest(context, "/new_colleagues")
                .putExtra("data", pendingContacts)
                .start()
    }

    fun startAttendanceActivity(context: Context, latitude: Double?, longitude: Double?, range: Double, infoType: Int,
                                nextType: Int, signTime: String?, wifiList: ArrayList<WifiDataModel>?) {
        // The generic attendance entry always opens the AutoNavi variant with the same arguments.
        startAutoNaviAttendanceActivity(context, latitude, longitude, range, infoType, nextType, signTime, wifiList)
    }

    fun startGoogleAttendanceActivity(context: Context, latitude: Double?, longitude: Double?, range: Double, infoType: Int,
                                      nextType: Int, signTime: String?, wifiList: ArrayList<WifiDataModel>?) {
        // Differs from the AutoNavi variant only in the path passed to the shared helper.
        doStartAttendanceActivity(context, "/google_attendance", latitude, longitude, range, infoType, nextType,
                signTime, wifiList)
    }

    fun startAutoNaviAttendanceActivity(context: Context, latitude: Double?, longitude: Double?, range: Double, infoType: Int,
                                        nextType: Int, signTime: String?, wifiList: ArrayList<WifiDataModel>?) {
        doStartAttendanceActivity(context, "/auto_navi_attendance", latitude, longitude, range, infoType, nextType,
                signTime, wifiList)
    }

    /**
     * Puts all seven values under the Attendance keys. The nullable latitude, longitude, signTime
     * and wifiList are passed unchanged, so the receiver must allow them to be missing or null.
     */
    private fun doStartAttendanceActivity(context: Context, uri: String, latitude: Double?, longitude: Double?, range: Double, infoType: Int,
                                          nextType: Int, signTime: String?, wifiList: ArrayList<WifiDataModel>?) {
        DefaultUriRequest(context, uri)
                .putExtra(Attendance.LATITUDE_KEY, latitude)
                .putExtra(Attendance.LONGITUDE_KEY, longitude)
                .putExtra(Attendance.RANGE_KEY, range)
                .putExtra(Attendance.INFO_TYPE_KEY, infoType)
                .putExtra(Attendance.NEXT_TYPE_KEY, nextType)
                .putExtra(Attendance.SIGN_TIME_KEY, signTime)
                .putExtra(Attendance.WIFI_DATA_KEY, wifiList)
                .start()
    }

    fun startWorkReportActivity(context: Context) {
        startUri(context, "/work_report")
    }

    fun startMeetingActivity(context: Context) {
        startUri(context, "/meeting")
    }

    fun startWorkNoteBooksActivity(context: Context) {
        startUri(context, "/work_note")
    }

    fun startApprovalTypeActivity(context: Context) {
        startUri(context, "/approval_type")
    }

    fun startCreateScheduleActivity(context: Context) {
        startUri(context, "/create_schedule")
    }

    fun startCreateMeetingActivity(context: Context) {
        startUri(context, "/create_meeting")
    }

    fun startBuildAnnouncementActivity(context: Context) {
        startUri(context, "/build_announcement")
    }

    fun startAttendanceRecordActivity(context: Context) {
        startUri(context, "/attendance_record")
    }

    /**
     * 打开外勤出勤记录页
     */
    fun startFieldAttendanceRecordActivity(context: Context) {
        // A plain path launch, so no extras or request code are sent.
        startUri(context, "/field_attendance_record")
    }

    fun startAttendanceStatisticsActivity(context: Context) {
        startUri(context, "/attendance_statistics")
    }

    /**
     * 打开考勤设置页
     */
    fun startAttendanceSettingActivity(context: Context) {
        // Shares request code 100 with the file screen rather than taking one from the caller.
        DefaultUriRequest(context, "/attendance_setting")
                .activityRequestCode(File.REQUEST_CODE)
                .start()
    }

    fun startPunchAddressActivity(context: Context, requestCode: Int, positionModel: AttendanceSettingModel.Position?) {
        // The generic punch-address entry always opens the CN variant, forwarding the caller's
        // request code and position.
        startPunchAddressCNActivity(context, requestCode, positionModel)
    }

    /**
     * 打开签到地址(cn)
     */
    fun startPunchAddressCNActivity(context: Context, requestCode: Int, positionModel: AttendanceSettingModel.Position?) {
        dostartPunchAddressActivity(context, "/punch_address_cn", requestCode, positionModel)
    }

    /**
     * 打开签到地址(en)
     */
    fun startPunchAddressENActivity(context: Context, requestCode: Int, positionModel: AttendanceSettingModel.Position?) {
        dostartPunchAddressActivity(context, "/punch_address_en", requestCode, positionModel)
    }

    /**
     * Unlike the attendance-setting launch, the request code here comes from the caller, so each
     * caller chooses the code its result arrives with.
     */
    private fun dostartPunchAddressActivity(context: Context, uri: String, requestCode: Int, positionModel: AttendanceSettingModel.Position?) {
        DefaultUriRequest(context, uri)
                .activityRequestCode(requestCode)
                .putExtra(PunchAddress.POSITION_EXTRA, positionModel)
                .start()
    }

}
