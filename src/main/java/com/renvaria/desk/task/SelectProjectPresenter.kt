/*
 * Fetches the project list for a status and an optional company, and reports it to the view. Every
 * entry point funnels into getCompanyProjectList. That method records the company id it used, so
 * later status switches keep the same scope.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.ProjectList
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class SelectProjectPresenter(private val view: SelectProjectContract.View) : SelectProjectContract.Presenter {

    /**
     * Status sent to the server: 0, 1 and 2 are set by the processing, completed and terminated
     * switches.
     */
    private var status: Int = 0

    private var companyId: Long? = BaseParameters.companyId

    private fun setStatus(status: Int) {
        getCompanyProjectList(status, companyId)
        this.status = status
    }

    override fun loadData(companyId: Long?) {
        getCompanyProjectList(status, companyId)
    }

    override fun switchToCompanyProjectList() {
        getCompanyProjectList(status, BaseParameters.companyId)
    }

    override fun switchToPersonalProjectList() {
        getCompanyProjectList(status, null)
    }

    override fun switchToProcessingType() {
        setStatus(0)
    }

    override fun switchToCompletedType() {
        setStatus(1)
    }

    override fun switchToTerminatedType() {
        setStatus(2)
    }

    private fun getCompanyProjectList(status: Int, companyId: Long?) {
        this.companyId = companyId
        Net.getService(Service::class.java)
                .getProjectList(status, companyId, 0)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ProjectList>() {
                    override fun onSuccess(t: ProjectList) {
                        // Branches on this request's company id, not on the field. A
                        // personal-scope response therefore reaches the personal callback even if
                        // the scope changed while it was in flight.
                        if (companyId == null) {
                            view.onGetPersonalProjectListSuccess(t)
                        } else {
                            view.onGetCompanyProjectListSuccess(t)
                        }
                    }
                })
    }

}
