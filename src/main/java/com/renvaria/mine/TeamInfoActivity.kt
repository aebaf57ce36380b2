/*
 * Shows a team's company profile. On creation it sets the layout and a centered title, requests
 * company settings for BaseParameters.companyId, and on success fills the text and image views
 * from the response data. The toolbar gets a text button that opens ExitTeamActivity.
 * getTeamDialog builds a bottom dialog whose four options each just dismiss it.
 */
package com.renvaria.mine

import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.TextView

import co.rendara.base.activity.BaseToolbarActivity

import com.norridor.bottomdialog.BottomDialog
import com.renvaria.R
import com.renvaria.core.entity.CompanySetting
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.service.Service

import de.hdodenhof.circleimageview.CircleImageView

import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.kxt.startActivity
import org.norridor.common.kxt.loadUrl
import org.norridor.common.util.Formatter
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class TeamInfoActivity : BaseToolbarActivity() {

    /**
     * Holds the dialog built most recently by getTeamDialog; the option click handlers dismiss
     * through this field.
     */
    private var teamDialog: Dialog? = null

    /**
     * Each call inflates a fresh layout and overwrites teamDialog, so every handler closes
     * whichever dialog was built last.
     */
    private fun getTeamDialog(): Dialog {
        val view = View.inflate(this, R.layout.dialog_team, null)
        teamDialog = BottomDialog(view)

        view.findViewById<TextView>(R.id.tvTransferTeam).setOnClickListener {
            teamDialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvDeleteTeam).setOnClickListener {
            teamDialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvExitTeam).setOnClickListener {
            teamDialog?.dismiss()
        }

        view.findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            teamDialog?.dismiss()
        }

        return teamDialog!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_info)

        initCenterTitle(getString(R.string.team_info))
        setBorderEnable(false)

        // The request is composed with RxSchedulersHelper.network(). Only onSuccess is overridden,
        // so failures are left to BaseNetworkObserver.
        Net.getService(Service::class.java)
            .getCompanySettingInfo(BaseParameters.companyId)
            .compose(RxSchedulersHelper.network())
            .subscribe(object : BaseNetworkObserver<CompanySetting>() {
                override fun onSuccess(t: CompanySetting) {
                    // data may be null. Every read below uses ?., so the views then receive null
                    // values instead of throwing.
                    val dataItem = t.data
                    findViewById<TextView>(R.id.tvCompanyName).text = dataItem?.companyName
                    // The logo falls back to company_placeholder; the avatar below passes no
                    // placeholder.
                    findViewById<CircleImageView>(R.id.ivLogo).loadUrl(
                        dataItem?.companyLogo,
                        R.drawable.company_placeholder
                    )
                    findViewById<TextView>(R.id.tvCompanyDescription).text =
                        dataItem?.companyDescription
                    findViewById<CircleImageView>(R.id.ivAvatar).loadUrl(dataItem?.userLogo)
                    findViewById<TextView>(R.id.tvOwner).text = dataItem?.owner
                    findViewById<TextView>(R.id.tvIndustryType).text = dataItem?.industry
                    findViewById<TextView>(R.id.tvLocation).text = dataItem?.locality
                    // A string template prints nulls literally: members 3 and maxMembers 10 show
                    // "3/10", but null data shows "null/null".
                    findViewById<TextView>(R.id.tvNumberOfMembers).text =
                        "${dataItem?.members}/${dataItem?.maxMembers}"
                    // A null projectNumber stays null rather than becoming the text "null".
                    findViewById<TextView>(R.id.tvProject).text = dataItem?.projectNumber?.toString()
                    //storage
                    findViewById<TextView>(R.id.tvStorage).text =
                        "${Formatter.formatFileSize(dataItem?.fileNumber)}/${Formatter.formatFileSize(
                            dataItem?.fileMaxNumber
                        )}"
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Adds a leave_the_team text button in red; its click opens ExitTeamActivity.
        ToolbarHelper.builderTextBtn(
            menuInflater,
            menu,
            getString(R.string.leave_the_team),
            resources.getColor(R.color.Color_LibBase_Red)
        ) {
            startActivity(ExitTeamActivity::class.java)
        }
        return super.onCreateOptionsMenu(menu)
    }
}
