/*
 * Contract between the project list screen and its presenter. The presenter switches scope
 * (company or personal) and status (processing, completed or terminated) and loads pages.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.ProjectList

interface ProjectListContract {

    interface Presenter {
        /**
         * 根据类型切换到公司获取
         */
        fun switchToCompanyProjectList()

        /**
         * 根据类型切换到个人获取
         */
        fun switchToPersonalProjectList()

        /**
         * 进行中切换
         */
        fun switchToProcessingType()

        /**
         * 已完成切换
         */
        fun switchToCompletedType()

        /**
         * 已终止切换
         */
        fun switchToTerminatedType()

        /**
         * 加载数据
         */
        fun loadData(keyword: String? = null)

        /**
         * 加载更多数据
         */
        fun loadMoreData()
    }

    /**
     * The View gets first-page and next-page results in separate callbacks for each scope, so it
     * can replace rows or append them.
     */
    interface View {
        fun onGetCompanyProjectListSuccess(project: ProjectList)

        fun onLoadMoreCompanyProjectsSuccess(project: ProjectList)

        fun onGetPersonalProjectListSuccess(project: ProjectList)

        fun onLoadMorePersonalProjectsSuccess(project: ProjectList)
    }
}
