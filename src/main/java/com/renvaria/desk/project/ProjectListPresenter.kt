package com.renvaria.desk.project

import com.renvaria.core.entity.ProjectList
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 * 项目列表Presenter
 */
class ProjectListPresenter(private val view: ProjectListContract.View) : ProjectListContract.Presenter {

    /**
     * page holds the last page received and companyId the last value sent to the server, so
     * loadMoreData continues the list the last request produced.
     */
    private var page = 1
    /**
     * null means the status parameter is omitted from the request (see setNoStatus).
     */
    private var _status: Int? = 0      // 0 进行中   1  已完成   2  已终止
    private var status = _status
    private var companyId: Long? = BaseParameters.companyId
    private var keyword: String?=null
    private var requestId = 0

    /**
     * Stores the filter and reloads its first page at once, with the stored companyId.
     */
    private fun setStatus(value: Int?) {
        status = value
        _status = status
        getCompanyProjectList(_status, companyId, 1)
    }

    private fun getStatus(): Int? = _status

    /**
     * 加载数据
     *
     * @param keyword 关键字
     */
    override fun loadData(keyword: String?) {
        this.keyword=keyword
        getCompanyProjectList(getStatus(), companyId, 1)
    }

    /**
     * 加载更多数据
     */
    override fun loadMoreData() = getCompanyProjectList(getStatus(), companyId, page + 1)

    /**
     * 切换到公司项目
     */
    override fun switchToCompanyProjectList() = getCompanyProjectList(getStatus(), BaseParameters.companyId, 1)

    /**
     * 切换到个人项目
     */
    override fun switchToPersonalProjectList() = getCompanyProjectList(getStatus(), null, 1)

    /**
     * 切换到进行中的类型
     */
    override fun switchToProcessingType() = setStatus(0)

    /**
     * 切换到已完成的类型
     */
    override fun switchToCompletedType() = setStatus(1)

    /**
     * 切换到已终止的类型
     */
    override fun switchToTerminatedType() = setStatus(2)

    /**
     * 不要状态，即不传status参数
     */
    fun setNoStatus(){
        // Only clears the filter; nothing is requested until the next load or switch call.
        _status=null
    }

    /**
     * 获取公司项目列表
     */
    private fun getCompanyProjectList(status: Int?, companyId: Long?, page: Int) {
        // page is recorded once the response arrives, so the next loadMoreData asks for that page + 1.
        val id = ++requestId
        this.companyId = companyId

        // Page size is 10. keyword is whatever loadData last stored, so load-more and switch calls
        // keep filtering by it.
        Net.getService(Service::class.java).getProjectList(status, companyId, page, 10,keyword)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ProjectList>() {
                    override fun onSuccess(t: ProjectList) {
                        // The routing uses this call's page and companyId, not the fields; a
                        // response to a call that a later one superseded is dropped.
                        if (id != requestId) return
                        this@ProjectListPresenter.page = page
                        if (page == 1) {
                            if(companyId==null){
                                view.onGetPersonalProjectListSuccess(t)
                            }else{
                                view.onGetCompanyProjectListSuccess(t)
                            }
                        } else {
                            if(companyId==null){
                                view.onLoadMorePersonalProjectsSuccess(t)
                            }else{
                                view.onLoadMoreCompanyProjectsSuccess(t)
                            }
                        }
                    }
                })
    }
}
