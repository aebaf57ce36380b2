/*
 * Implements the class settings presenter by sending each request over the network and passing
 * results to the held view. Commit and delete report to the view only on success, with commit also
 * signalling completion, detail loading goes through AttendanceInterface, and a status change
 * reports nothing back.
 */
package com.renvaria.module_attendance

import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.core.service.Service
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class ClassSettingPresenter(private var view: ClassSettingContract.View): ClassSettingContract.Presenter {
    /**
     * The view receives the same model that was sent, not a server copy, once the request
     * succeeds.
     */
    override fun commitClass(attendanceSettingModel: AttendanceSettingModel) {
        val requestBody = RequestBodyHelper.createJsonBody(attendanceSettingModel)

        Net.getService(Service::class.java)
                .commitClasses(requestBody)
                .compose(RxSchedulersHelper.network())
                .subscribe(object: BaseNetworkObserver<BaseNetworkRequest>(){
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onCommitClassSuccess(attendanceSettingModel)
                    }

                    // super.onComplete runs first, then the view is told the commit request has
                    // finished, so it can end any waiting state.
                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }

                })

    }

    /**
     * The class id is passed on unchanged, even when null.
     */
    override fun getClassDetail(classId: Long?) {

        AttendanceInterface.getClassDetail(classId, object: BaseRequestCallback<AttendanceSettingModel>(){
            override fun onSuccess(t: AttendanceSettingModel) {
                view.onGetClassDetailSuccess(t)
            }
        })
    }

    /**
     * The success result is ignored; failures get only the observer's default handling.
     */
    override fun modifyAttendanceStatus(classId: Long?, status: Boolean) {
        Net.getService(Service::class.java)
                .modifyAttendanceStatus(classId, status)
                .compose(RxSchedulersHelper.network())
                .subscribe(object: BaseNetworkObserver<BaseNetworkRequest>(){
                    override fun onSuccess(t: BaseNetworkRequest) {
                        // Nothing to do once the status is changed
                    }

                })
    }

    /**
     * The view hears only of success; a failed delete produces no view callback.
     */
    override fun deleteClass(classId: Long?) {
        Net.getService(Service::class.java)
                .deleteClass(classId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object: BaseNetworkObserver<BaseNetworkRequest>(){
                    override fun onSuccess(t: BaseNetworkRequest) {
                        view.onDeleteClassSuccess()
                    }
                })
    }

}
