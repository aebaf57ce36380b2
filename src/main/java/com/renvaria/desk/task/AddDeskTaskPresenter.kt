/*
 * Implements the add-task presenter over the shared network service, requesting project lists and
 * task creation through observables composed with the network scheduler helper and passing results
 * to the view. initProcessCompanyProjectList can store a fetched list in projectList, so later
 * getProcessCompanyProjectList calls answer from it without a request. Each request reports
 * onNetRequestComplete from its observer's onComplete.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.OperateTask
import com.renvaria.core.entity.ProjectList
import com.renvaria.core.model.AddDeskTaskModel
import com.renvaria.core.service.Service
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AddDeskTaskPresenter(private val view: AddDeskTaskContract.View) : AddDeskTaskContract.Presenter {
    /**
     * Only initProcessCompanyProjectList fills this cache. It stays null until that request
     * succeeds, so a get call made earlier issues its own request.
     */
    var projectList: ProjectList? = null

    override fun initProcessCompanyProjectList(companyId: Long?) {
        // Prefetch only: the list is stored but not handed to the view, though
        // onNetRequestComplete still fires when the request completes.
        getCompanyProjectList(0, companyId) { projectList ->
            this.projectList = projectList
        }
    }

    override fun getProcessCompanyProjectList(companyId: Long?) {
        // The cached path signals completion before delivering the list, the reverse of the
        // network path. The network branch below does not write its result into projectList.
        if (null != projectList) {
            view.onNetRequestComplete()
            view.onGetProcessCompanyProjectListSuccess(projectList!!)
        } else {
            getCompanyProjectList(0, companyId) { projectList ->
                view.onGetProcessCompanyProjectListSuccess(projectList)
            }
        }
    }

    private fun getCompanyProjectList(status: Int, companyId: Long?, response: (projectList: ProjectList) -> Unit) {
        Net.getService(Service::class.java)
                .getProjectList(status, companyId,  0)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ProjectList>() {
                    override fun onSuccess(t: ProjectList) {
                        response(t)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }
                })
    }

    override fun addTask(
            companyId: Long?,
            projectId: Long?,
            title: String,
            description: String,
            assigneeId: Long?,
            priority: Int,
            deadline: Long?
    ) {
        // AddDeskTaskModel receives priority before assigneeId, unlike this method's parameter
        // order, so keep the constructor's order when editing.
        val body = RequestBodyHelper.createJsonBody(
                AddDeskTaskModel(
                        companyId,
                        projectId,
                        title,
                        description,
                        priority,
                        assigneeId,
                        deadline
                )
        )

        Net.getService(Service::class.java)
                .addTask(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<OperateTask>() {
                    override fun onSuccess(t: OperateTask) {
                        view.onAddTaskSuccess(t)
                    }

                    override fun onComplete() {
                        super.onComplete()
                        view.onNetRequestComplete()
                    }
                })
    }
}
