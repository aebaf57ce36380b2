package com.renvaria.workspace

import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.EditText
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desktop.DesktopFragment
import com.renvaria.desktop.R
import com.renvaria.desktop.team.CreateTeamActivity
import com.renvaria.desktop.team.SelectTeamActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class TeamTest : WorkspaceTest() {

    @Test
    fun switchingTeamsMovesTheDeskAndTheTabs() {
        val me = signIn()
        val acme = team(me, "Acme")
        // Wang Wu is made an Acme member so that he can own Beta. The signed-in user then joins
        // Beta as a plain member.
        val other = member(acme, "Wang Wu", "13800000002")
        val beta = team(other, "Beta")
        backend.teams.join(beta, me.get("id").asLong, 1, false)
        enter(acme)
        val index = index()
        val desk = index.tab<DesktopFragment>().view
        val title = { desk.findViewById<Toolbar>(R.id.toolbar).title }
        waitFor("Acme on the desk") { title() == "Acme" }

        desk.findViewById<Toolbar>(R.id.toolbar).navigationView().performClick()
        val select = next<SelectTeamActivity>(index)
        val list = select.findViewById<RecyclerView>(R.id.recyclerView)
        // The list must reach 4 rows. Only the first three are checked: the personal entry, Acme
        // and Beta.
        waitFor("the teams") { list.adapter!!.itemCount == 4 }
        assertEquals(listOf(app.getString(R.string.person), "Acme", "Beta"), list.rowTexts().take(3))
        list.tap(2)
        waitFor("the team chosen") { select.isFinishing }
        assertEquals(beta, BaseParameters.companyId)
        // The user joined Beta rather than creating it, so they do not manage it.
        assertFalse(BaseParameters.isManager())
        backToIndex()
        waitFor("Beta on the desk") { title() == "Beta" }
        desk.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_add).actionView.performClick()
        // In Beta, where the user is not a manager, the add menu's popup hides the announcement
        // entry.
        assertEquals(View.GONE, shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvReleastAnnouncement).visibility)
    }

    @Test
    fun switchingToPersonalLeavesCompanyMode() {
        val me = signIn()
        enter(team(me, "Acme"))
        val index = index()
        val desk = index.tab<DesktopFragment>().view
        desk.findViewById<Toolbar>(R.id.toolbar).navigationView().performClick()
        val select = next<SelectTeamActivity>(index)
        // Row 0 is the personal entry.
        select.findViewById<RecyclerView>(R.id.recyclerView).tap(0)
        waitFor("personal mode chosen") { select.isFinishing }
        assertEquals(null, BaseParameters.companyId)
        backToIndex()
        waitFor("the personal desk") { desk.findViewById<Toolbar>(R.id.toolbar).title == app.getString(R.string.person) }
        assertEquals(View.VISIBLE, desk.findViewById<View>(R.id.banner).visibility)
        // Personal mode hides the contacts tab and shows the desk's banner.
        assertFalse(index.findViewById<BottomNavigationView>(com.renvaria.R.id.bottomNavigationView).menu.findItem(com.renvaria.R.id.navigation_contacts).isVisible)
        assertFalse(backend.accounts.users.get(me.get("id").asLong).has("currentCompany"))
    }

    @Test
    fun creatingATeamMakesItTheDesksTeam() {
        val me = signIn()
        // enter(null) starts the session with no team, so the desk offers to create one.
        enter(null)
        val index = index()
        val desk = index.tab<DesktopFragment>().view
        desk.findViewById<View>(R.id.btnCreateTeam).performClick()
        val create = next<CreateTeamActivity>(index)
        create.findViewById<EditText>(R.id.etTeamName).setText("Gamma")
        create.findViewById<EditText>(R.id.etDescription).setText("Makers")
        // The create button stays disabled until industry, staff size and area are all picked.
        assertFalse(create.findViewById<View>(R.id.btnCreateTeam).isEnabled)
        create.findViewById<View>(R.id.llIndustry).performClick()
        pick(1)
        create.findViewById<View>(R.id.llStaffSize).performClick()
        pick(2)
        create.findViewById<View>(R.id.llArea).performClick()
        pick(1); pick(0); pick(3)
        assertTrue(create.findViewById<View>(R.id.btnCreateTeam).isEnabled)
        create.findViewById<View>(R.id.btnCreateTeam).performClick()
        waitFor("the team created") { create.isFinishing }

        val team = backend.teams.companies.all().single()
        assertEquals("Gamma", team.get("name").asString)
        assertEquals("Finance", team.get("industry").asString)
        assertEquals("51-100 people", team.get("size").asString)
        assertEquals(listOf("天津市", "天津市", "滨海新区"), listOf("province", "city", "district").map { team.get(it).asString })
        assertEquals(me.get("id").asLong, backend.teams.memberIds(team.get("id").asLong).single())

        // The create screen's result code and intent go back to the index as the answer to the
        // request it started for a result. The desk changes to Gamma only after this.
        shadowOf(index).receiveResult(shadowOf(index).nextStartedActivityForResult.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        waitFor("Gamma on the desk") { desk.findViewById<Toolbar>(R.id.toolbar).title == "Gamma" }
        assertEquals(team.get("id").asLong, BaseParameters.companyId)
        assertTrue(BaseParameters.isManager())
        // The loading dialog shown while the new team loads must be closed by now.
        assertFalse("the loading view is gone", ShadowDialog.getLatestDialog().isShowing)
    }

    /** Picks the row of the bottom list dialog that is open. */
    private fun pick(position: Int) {
        ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView).tap(position)
    }

    /**
     * The toolbar's navigation button is its first direct child that is an ImageButton. first()
     * throws if there is none.
     */
    private fun Toolbar.navigationView(): View = (0 until childCount).map { getChildAt(it) }.first { it is android.widget.ImageButton }
}
