/*
 * Team screen with two actions: opening team details and leaving the team. Leaving first shows a
 * warning dialog whose confirm button is the shared ExitTeamClickListener, which sends the exit
 * request. Cancel passes null as its listener.
 */
package com.renvaria.mine

import android.os.Bundle
import android.support.v4.content.ContextCompat

import co.rendara.base.activity.BaseToolbarActivity

import com.renvaria.R

import kotlinx.android.synthetic.main.activity_team.*

import org.norridor.common.helper.CharSequenceHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.kxt.setPositiveButtonColor
import org.norridor.common.kxt.setSize
import org.norridor.common.kxt.startActivity

class TeamActivity : BaseToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team)

        title = getString(R.string.team)


        tvTeamInfo.setOnClickListener {
            startActivity(TeamInfoActivity::class.java)
        }

        tvQuitTheTeam.setOnClickListener {
            // The color is fetched once and used for both the attention title and the confirm
            // button so the two match.
            val color = ContextCompat.getColor(this, R.color.color_FF6379)

            // Text sizes are converted from sp to pixels for this screen's density: 16 sp for the
            // title and 14 sp for the note.
            NotificationHelper.showSimpleDialog(
                    this@TeamActivity,
                    CharSequenceHelper.setColor("${getString(R.string.attention)}:", color).setSize(DensityHelper.sp2px(this@TeamActivity, 16f).toInt()),
                    ContextCompat.getDrawable(this@TeamActivity, R.drawable.ic_warning_triangle),
                    getString(R.string.note_please_make_sure_that_your_work_has_been_handed_over_you_will_not_be_able_to_access_the_company_s_resources_after_you_leave_the_company).setSize(DensityHelper.sp2px(this@TeamActivity, 14f).toInt()),
                    getString(R.string.confirm),
                    ExitTeamClickListener,
                    getString(R.string.cancel),
                    null).setPositiveButtonColor(color)
        }
    }
}
