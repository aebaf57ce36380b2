/*
 * Fetches the shifts, prepares each one for display, and sends the list to the view. It also
 * deletes a shift on the server and returns its id to the view. Each loaded model gets a parsed
 * position and a summary string before the view sees it.
 */
package com.renvaria.module_attendance

import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.helper.PunchHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.util.ListUtils
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AttendanceSettingPresenter(private var view:AttendanceSettingContract.View) : AttendanceSettingContract.Presenter{

    override fun getAttendanceClasses() {
        AttendanceInterface.getAttendanceClasses(object : BaseRequestCallback<List<AttendanceSettingModel>>(){
            override fun onSuccess(t: List<AttendanceSettingModel>) {
                t.forEach {

                    // positionArray is a JSON string. A null or blank value gives no position, and
                    // an empty parsed list also gives null.
                    val punchAddress : AttendanceSettingModel.Position? = if (it.positionArray.isNullOrBlank())                            null
                        else                             ListUtils.jsonToList(it.positionArray, AttendanceSettingModel.Position::class.java).firstOrNull()
                   it.position = punchAddress

                    it.attendanceTimeStr = generatePunchTime(it)
                }
                // The list is copied into a mutable one so the adapter can remove rows from it
                // later.
                view.onGetAttendanceClassesSuccess(t.toMutableList())
            }
        })
    }

    override fun deleteClass(classId: Long?) {
        // The view is only called on success, so a failed delete leaves the row on screen.
        Net.getService(Service::class.java)
                .deleteClass(classId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {

                    override fun onSuccess(t: BaseNetworkRequest) {
                       view.onDeleteClassSuccess(classId)
                    }

                })
    }

    /**
     * 生成 "打卡地址, 打卡时间" 描述，多组时追加组数
     */
    private fun generatePunchTime(attendanceSettingModel: AttendanceSettingModel?) : String{

        // getOrNull returns null for empty lists instead of throwing, which leads to the else
        // branch below.
        val workdayModel = attendanceSettingModel?.workdayList?.getOrNull(0)
        val timeModel = attendanceSettingModel?.timeList?.getOrNull(0)?.getOrNull(0)

        var str = ""
        val count = attendanceSettingModel?.workdayList?.size
        // For example, a count of 3 adds a suffix naming 3 groups, while a count of 0 or 1 adds
        // nothing.
        val morestr = if(count!=null&&count>1){
           "等"+count+"组"
        }else{
            ""
        }
        if(workdayModel!=null&&timeModel!=null){
            // For example, address A with a range of 09:00 to 18:00 and one group gives "A,
            // 09:00-18:00".
            str = PunchHelper.getAddress(workdayModel)+ ", " + timeModel.begin +"-"+timeModel.end+morestr
        }else{
           // When either the first workday or the first time is missing, the model's timeList is
           // cleared and an empty string is returned.
           attendanceSettingModel?.timeList?.clear()
        }
        return str

    }

}
