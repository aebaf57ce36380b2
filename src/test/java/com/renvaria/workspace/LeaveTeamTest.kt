/*
 * These tests check leaving a team from the mine tab. In the first, a plain member opens Acme's
 * team info screen, checks the shown details, and leaves through the exit screen. The session then
 * moves to Beta, the user's own team, and the desktop tab shows it after the index resumes. In the
 * second, the owner tries to leave from both the team screen and the exit screen and is refused
 * each time. Both tests assert on BaseParameters.companyId, which enter sets, and on the backend's
 * member list.
 */
package com.renvaria.workspace

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desktop.DesktopFragment
import com.renvaria.mine.ExitTeamActivity
import com.renvaria.mine.MineFragment
import com.renvaria.mine.TeamActivity
import com.renvaria.mine.TeamInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class LeaveTeamTest : WorkspaceTest() {

    @Test
    fun teamInfoShowsTheTeamAndAMemberLeavesIt() {
        val boss = signIn("13800000009", "Boss")
        val acme = backend.teams.createTeam(boss.get("id").asLong, JsonObject().apply {
            addProperty("name", "Acme"); addProperty("industry", "Finance"); addProperty("province", "天津市"); addProperty("city", "天津市"); addProperty("district", "南开区")
        }).get("id").asLong
        val me = signIn()
        // The user owns Beta, so it is the team left to fall back on once Acme is gone.
        val beta = team(me, "Beta")
        backend.teams.join(acme, me.get("id").asLong, 1, false)
        enter(acme, manager = false)
        val index = index()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_me
        index.tab<MineFragment>().view.findViewById<View>(R.id.tvTeam).performClick()
        val team = next<TeamActivity>(index)
        team.findViewById<View>(R.id.tvTeamInfo).performClick()
        val info = next<TeamInfoActivity>(team)
        val text = { id: Int -> info.findViewById<TextView>(id).text.toString() }
        waitFor("the team's information") { text(R.id.tvCompanyName) == "Acme" }
        // The location is province, city and district joined by spaces. The member count begins
        // with 2 because Acme holds Boss and the signed-in user.
        assertEquals(listOf("Boss", "Finance", "天津市 天津市 南开区", "2/500"), listOf(R.id.tvOwner, R.id.tvIndustryType, R.id.tvLocation, R.id.tvNumberOfMembers).map(text))

        info.menuButton(app.getString(R.string.leave_the_team))
        val exit = next<ExitTeamActivity>(info)
        exit.findViewById<View>(R.id.btnExitTeam).performClick()
        // The exit screen finishing is the sign that the leave request went through.
        waitFor("the team left") { exit.isFinishing }
        assertEquals(beta, BaseParameters.companyId)
        assertEquals(listOf(boss.get("id").asLong), backend.teams.memberIds(acme))
        // Pausing and resuming the index stands in for the exit screen closing, so the desk picks
        // up the new team.
        backToIndex()
        index.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigation_desktop
        waitFor("Beta on the desk") { index.tab<DesktopFragment>().view.findViewById<Toolbar>(R.id.toolbar).title == "Beta" }
    }

    @Test
    fun theOwnerCannotLeave() {
        val acme = team(signIn())
        enter(acme)
        // The team screen is opened straight from an explicit Intent rather than through the tabs.
        val team = open<TeamActivity>(android.content.Intent(app, TeamActivity::class.java))
        team.findViewById<View>(R.id.tvQuitTheTeam).performClick()
        confirm()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "The owner can't leave the team" }
        assertEquals(acme, BaseParameters.companyId)
        // The refused request leaves the owner as the only member.
        assertEquals(1, backend.teams.memberIds(acme).size)

        val exit = open<ExitTeamActivity>(android.content.Intent(app, ExitTeamActivity::class.java))
        exit.findViewById<View>(R.id.btnExitTeam).performClick()
        // The exit screen shows the refusal in its own text view rather than as a toast, and then
        // disables its button.
        waitFor("the refusal shown") { exit.findViewById<TextView>(R.id.tvContent).text == "The owner can't leave the team" }
        assertFalse(exit.findViewById<View>(R.id.btnExitTeam).isEnabled)
    }
}
