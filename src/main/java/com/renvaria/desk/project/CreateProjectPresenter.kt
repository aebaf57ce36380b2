/*
 * Turns the create form's values into a JSON body, posts it through Service.createProject on the
 * network schedulers, and passes the returned project to the view. Only a successful response
 * reaches the view from here.
 */
package com.renvaria.desk.project

import com.renvaria.core.entity.ProjectCreation
import com.renvaria.core.model.CreateProjectModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import java.text.SimpleDateFormat
import java.util.Locale
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class CreateProjectPresenter(private val view: CreateProjectContract.View) : CreateProjectContract.Presenter {

    override fun createProject(companyId: Long?, title: String, description: String, deadline: Long?, userIds: ArrayList<Long?>?) {
        // format(Object) takes the Long as milliseconds and renders it in the device's default
        // time zone.
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val body = RequestBodyHelper.createJsonBody(CreateProjectModel(title, description, companyId, 0,
                if (deadline == null) null else format.format(deadline),
                (userIds ?: arrayListOf()).also {
                    it.add(BaseParameters.userId)
                }))
        Net
                .getService(Service::class.java)
                .createProject(body)
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ProjectCreation>() {

                    override fun onSuccess(t: ProjectCreation) {
                        // t.data may be null; the view receives it as is.
                        view.onCreateProjectSuccess(t.data)
                    }

                })
    }


}
