/*
 * Serializes the announcement model into a JSON request body and posts it through the network
 * service on the schedulers from RxSchedulersHelper. On success it calls the view's
 * onCommitSuccess.
 */
package com.renvaria.desk.announcement

import com.renvaria.core.model.BulidAnnouncementModle
import com.renvaria.core.service.Service

import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

/**
 *  创建通知
 */
class BuildAnnouncementPresenter(val view: BuildAnnouncementContract.View) :BuildAnnouncementContract.Persenter{

    override fun commitAnnouncement(buildAnnouncementModle: BulidAnnouncementModle) {
        val body = RequestBodyHelper.createJsonBody(buildAnnouncementModle)

        // Only onSuccess is overridden here, so the view is notified only when the request
        // succeeds.
        Net.getService(Service::class.java).commitAnnouncement(body).compose(RxSchedulersHelper.network()).subscribe(object : BaseNetworkObserver<BaseNetworkRequest>(){
            override fun onSuccess(t: BaseNetworkRequest) {
                view.onCommitSuccess()
            }

        })
    }
}
