/*
 * Runs when a dialog button is pressed. It calls the exit-team endpoint on the network schedulers
 * and, on success, stores the company id from the reply and posts "on_team_changed" on the default
 * EventBus. Being an object, it keeps no state, and it ignores the dialog and button index.
 */
package com.renvaria.mine

import android.content.DialogInterface

import co.rendara.base.event.MessageEvent

import com.renvaria.core.entity.ExitTeam
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import org.greenrobot.eventbus.EventBus

internal object ExitTeamClickListener : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        Net.getService<Service>(Service::class.java)
                .exitTeam()
                .compose(RxSchedulersHelper.network())
                .subscribe(object : BaseNetworkObserver<ExitTeam>() {
                    override fun onSuccess(t: ExitTeam) {
                        // A reply with no data block passes null to setCompanyId rather than
                        // skipping the call.
                        BaseParameters.setCompanyId(t.data?.currentCompany)
                        EventBus.getDefault().post(MessageEvent("on_team_changed"))
                    }
                })
    }
}
