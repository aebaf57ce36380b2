/*
 * Pairs the project picker screen with its presenter. The view receives a loaded ProjectList,
 * split by company or personal scope, and the presenter loads it and switches scope or status.
 */
package com.renvaria.desk.task

import com.renvaria.core.entity.ProjectList

interface SelectProjectContract {

    interface View {

        fun onGetCompanyProjectListSuccess(project: ProjectList)

        fun onGetPersonalProjectListSuccess(project: ProjectList)

    }

    interface Presenter {

        fun loadData(companyId: Long?)

        fun switchToCompanyProjectList()

        fun switchToPersonalProjectList()

        fun switchToProcessingType()

        fun switchToCompletedType()

        fun switchToTerminatedType()

    }
}
