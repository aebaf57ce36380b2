/*
 * Wraps the team-related Service calls. Each method gets the Service from Net, applies the network
 * scheduler transform and subscribes an HttpObserver that passes results on to the caller's
 * callback. The methods differ in which events they forward. getTeamList forwards start, success,
 * failure and completion. getTeamInfo forwards only success and failure. getAffairs forwards only
 * success and unwraps the data list. createTeam and getCompanyContactList take an
 * IOnRequestCallback and forward success and failure. Methods that take a BaseRequestCallback hand
 * its requestCode to the observer's constructor.
 */
package com.renvaria.core.http

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.http.callback.IOnRequestCallback
import com.renvaria.core.model.TeamCreatingModel
import com.renvaria.core.response.AffairsResponse
import com.renvaria.core.response.ContactsResponse
import com.renvaria.core.response.TeamInfoResponse
import com.renvaria.core.response.TeamListResponse
import com.renvaria.core.service.Service
import io.reactivex.disposables.Disposable
import org.norridor.net.http.HttpObserver
import org.norridor.net.http.Net

object TeamInterface {
    /**
     * 获取团队列表
     */
    fun getTeamList(callback: BaseRequestCallback<TeamListResponse>) {
        val service = Net.getService(Service::class.java)
        service.getTeamList()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<TeamListResponse>(callback.requestCode) {
                    override fun onStart(d: Disposable) {
                        callback.onStart(d)
                    }

                    override fun onSuccess(t: TeamListResponse) {
                        callback.onSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String?) {
                        callback.onFailure(code, message)
                    }

                    override fun onComplete() {
                        callback.onComplete()
                    }
                })
    }

    /**
     * 进入团队时获取团队信息
     */
    fun selectTeam(companyId: Long, callback: BaseRequestCallback<TeamInfoResponse>) {
        // Performs exactly the same request as getTeamInfo with no extra step, so any change to
        // getTeamInfo also changes team selection.
        getTeamInfo(companyId, callback)
    }

    /**
     * 获取单个团队信息
     */
    fun getTeamInfo(companyId: Long, callback: BaseRequestCallback<TeamInfoResponse>) {
        val service = Net.getService(Service::class.java)
        service.getTeamInfo(companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<TeamInfoResponse>(callback.requestCode) {
                    override fun onSuccess(t: TeamInfoResponse) {
                        callback.onSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String?) {
                        callback.onFailure(code, message)
                    }
                })
    }

    /**
     * 获取事务列表
     */
    fun getAffairs(companyId: Long, callback: BaseRequestCallback<List<AffairsResponse.Data>>) {
        val service = Net.getService(Service::class.java)
        service.getAffairs(companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<AffairsResponse>(callback.requestCode) {
                    override fun onSuccess(t: AffairsResponse) {
                        callback.onSuccess(t.data)
                    }
                })
    }

    /**
     * 创建团队
     */
    fun createTeam(logo: String?,
                   name: String?,
                   description: String?,
                   industry: String?,
                   size: String?,
                   province: String?,
                   city: String?,
                   district: String?,
                   callback: IOnRequestCallback<TeamInfoResponse>) {

        val service = Net.getService(Service::class.java)
        // All eight String? fields go positionally into TeamCreatingModel and are sent as a JSON
        // body, with nulls passed along. Because every parameter has the same type, swapping two
        // arguments here would still compile but would send the values under the wrong fields.
        service.createTeam(RequestBodyHelper.createJsonBody(TeamCreatingModel(logo, name, description, industry, size, province, city, district)))
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<TeamInfoResponse>() {
                    override fun onSuccess(t: TeamInfoResponse) {
                        callback.onSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String?) {
                        callback.onFailure(code, message)
                    }
                })
    }

    /**
     * The nullable companyId is passed on unchanged. Success and failure reach the callback.
     */
    fun getCompanyContactList(companyId: Long?, callback: IOnRequestCallback<ContactsResponse>) {
        Net.getService(Service::class.java)
                .getCompanyContactListFromCore(companyId)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : HttpObserver<ContactsResponse>() {
                    override fun onSuccess(t: ContactsResponse) {
                        callback.onSuccess(t)
                    }

                    override fun onFailure(code: Int, message: String?) {
                        callback.onFailure(code, message)
                    }
                })
    }
}
