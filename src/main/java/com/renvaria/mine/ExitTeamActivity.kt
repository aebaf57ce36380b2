/*
 * Asks the user to confirm leaving the team and, on a button press, calls the exit-team service.
 * On success the shared company id is replaced with the one the server returns, an EventBus
 * message announces the change and this screen closes. On failure the server's message replaces
 * the warning text and the button is disabled.
 */
package com.renvaria.mine

import android.os.Bundle
import android.util.Log
import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent
import com.renvaria.R
import com.renvaria.core.entity.ExitTeam
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service
import kotlinx.android.synthetic.main.activity_exit_team.*
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import org.greenrobot.eventbus.EventBus

class ExitTeamActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exit_team)

        initCenterTitle(getString(R.string.leave_the_team))

        setBorderEnable(false)

        tvContent.text = getString(R.string.note_please_make_sure_that_your_work_has_been_handed_over_you_will_not_be_able_to_access_the_company_s_resources_after_you_leave_the_company)

        btnExitTeam.setOnClickListener {
            Net.getService(Service::class.java).exitTeam()
                    .compose(RxSchedulersHelper.network())
                    .subscribe(object : BaseNetworkObserver<ExitTeam>() {
                        override fun onSuccess(t: ExitTeam) {
                            // Set to null when the reply carries no data.
                            BaseParameters.companyId = t.data?.currentCompany
                            // The event is identified only by this string, so it has to match what
                            // any listener checks.
                            EventBus.getDefault().post(MessageEvent("on_team_changed"))
                            finish()
                        }

                        override fun onFailure(code: Int, message: String) {
                            Log.e("TAG", message)
                            tvContent.text = message
                            // Once disabled, the button stays off for the rest of this screen's
                            // life, so a retry means reopening it.
                            btnExitTeam.isEnabled = false
                        }
                    })
        }
    }
}
