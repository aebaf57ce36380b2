/*
 * Fetches one announcement by id through the network service, using the schedulers from
 * RxSchedulersHelper.network(), and passes the result to the view. The view is called only from
 * onSuccess.
 */
package com.renvaria.desk.announcement

import com.renvaria.core.entity.AnnouncementDetail
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class AnnouncementDetailPresenter(val view: AnnouncementDetailContract.View): AnnouncementDetailContract.Presenter{
    override fun getNoticeDetail(nociceId: Long) {
        Net.getService(Service::class.java).getNoticeDetail(nociceId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<AnnouncementDetail>() {
                override fun onSuccess(t: AnnouncementDetail) {
                    view.onGetNoticeDetail(t)
                }
            })

    }
}
