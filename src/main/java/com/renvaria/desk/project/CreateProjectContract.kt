/*
 * Pairs the create-project screen with its presenter: form values go to createProject, and the
 * created ProjectDetails, possibly null, comes back through onCreateProjectSuccess.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.ProjectDetails

interface CreateProjectContract {

    interface View {

        fun onCreateProjectSuccess(projectDetails: ProjectDetails?)
    }

    interface Presenter {

        fun createProject(companyId: Long?, title: String, description: String, deadline: Long?, userIds: ArrayList<Long?>?)
    }

}
