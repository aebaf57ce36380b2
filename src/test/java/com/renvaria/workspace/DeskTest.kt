/*
 * Tests the desktop tab for a company desk and for a personal desk. The company desk test checks
 * the team's name, its counters and the pending members. The grid and plus-menu tests tap each
 * entry and compare the list that recordRoutes collects with the paths expected, in tap order. The
 * personal desk test checks the banner, the toolbar title and a five-item grid. The last test
 * checks that attendance asks the user to turn location on when location is off, and leads to the
 * location settings screen.
 */
package com.renvaria.workspace

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.location.LocationManager
import android.provider.Settings
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.renvaria.contacts.NewColleaguesActivity
import com.renvaria.desktop.DesktopFragment
import com.renvaria.desktop.DesktopMoreActivity
import com.renvaria.desktop.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.function.ToIntBiFunction

class DeskTest : WorkspaceTest() {

    @Test
    fun companyDeskShowsTheTeamItsCountersAndPendingMembers() {
        val me = signIn()
        val companyId = team(me, "Acme")
        member(companyId, "Wang Wu", "13800000002", pending = true)
        // Counters map a key to a (company, user) function: approval is 120 only for this company
        // and user.
        backend.teams.counters["approval"] = ToIntBiFunction { company, user -> if (company == companyId && user == me.get("id").asLong) 120 else 0 }
        backend.teams.counters["meeting"] = ToIntBiFunction { _, _ -> 2 }
        enter(companyId)
        val index = index()
        val desk = index.tab<DesktopFragment>().view
        waitFor("the team's name") { desk.findViewById<Toolbar>(R.id.toolbar).title == "Acme" }
        // The count of 120 is shown capped as "99+".
        waitFor("the counters") { desk.text(R.id.tvApproval) == "99+" }
        // The fetched pending list is read by reflection, because nothing on the screen shows it
        // yet.
        val pending = DesktopFragment::class.java.getDeclaredField("pendingContacts").apply { isAccessible = true }
        waitFor("the pending members fetched") { (pending.get(index.tab<DesktopFragment>()) as List<*>).isNotEmpty() }
        // meeting is 2 for any pair; report has no counter, so it shows "0".
        assertEquals("2", desk.text(R.id.tvMeeting))
        assertEquals("0", desk.text(R.id.tvReport))
        // The banner is hidden on a company desk.
        assertEquals(View.GONE, desk.findViewById<View>(R.id.banner).visibility)

        desk.findViewById<View>(R.id.btnAddTeam).performClick()
        val colleagues = next<NewColleaguesActivity>(index)
        // btnAddTeam opens the new colleagues screen, which lists the pending member.
        waitFor("the pending member") { "Wang Wu" in visibleTexts(colleagues) }
    }

    @Test
    fun gridCountersAndPlusMenuOpenTheirPaths() {
        val me = signIn()
        enter(team(me))
        val index = index()
        val desk = index.tab<DesktopFragment>().view
        // Only routes opened after this call are recorded.
        val routes = recordRoutes()
        val grid = desk.findViewById<RecyclerView>(R.id.recyclerView)
        // The company grid holds six items; item 3 (attendance) is left out here and item 5 opens
        // the full list.
        waitFor("the team's grid") { grid.adapter!!.itemCount == 6 }
        listOf(0, 1, 2, 4).forEach { grid.tap(it) }
        listOf(R.id.tvApproval, R.id.tvReport, R.id.tvMeeting, R.id.tvAnnouncement).forEach { desk.findViewById<View>(it).performClick() }
        // The popup is opened again for each item, so each click acts on a freshly shown menu.
        val popup = { desk.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.menu_item_add).actionView.performClick()
            shadowOf(app).latestPopupWindow.contentView }
        listOf(R.id.tvCreateApproval, R.id.tvCreateMeeting, R.id.tvReleastAnnouncement, R.id.tvCreateAgenda).forEach { popup().findViewById<View>(it).performClick() }
        // The first four paths come from the grid, the next four from the counters, and the last
        // four from the popup.
        assertEquals(listOf("/project", "/file", "/approval", "/meeting", "/approval", "/work_report", "/meeting", "/announcement",
            "/approval_type", "/create_meeting", "/build_announcement", "/create_schedule"), routes)

        grid.tap(5)
        val more = next<DesktopMoreActivity>(index)
        val all = more.findViewById<RecyclerView>(R.id.recyclerView)
        // Cleared so that only taps on the full list are compared.
        routes.clear()
        listOf(0, 1, 2, 4, 5, 6, 7, 8, 9).forEach { all.tap(it) }
        assertEquals(listOf("/project", "/file", "/approval", "/meeting", "/desk_task", "/announcement", "/agenda", "/work_report", "/work_note"), routes)
    }

    @Test
    fun personalDeskShowsTheBannerAndThePersonalGrid() {
        signIn()
        enter(null, manager = false)
        val desk = index().tab<DesktopFragment>().view
        val routes = recordRoutes()
        assertEquals(View.VISIBLE, desk.findViewById<View>(R.id.banner).visibility)
        assertEquals(View.GONE, desk.findViewById<View>(R.id.layout_transition_processing).visibility)
        // A personal desk is titled with the person string, not a team name.
        assertEquals(app.getString(R.string.person), desk.findViewById<Toolbar>(R.id.toolbar).title)
        val grid = desk.findViewById<RecyclerView>(R.id.recyclerView)
        (0 until 5).forEach { grid.tap(it) }
        // The five personal grid items in tap order.
        assertEquals(listOf("/desk_task", "/project", "/file", "/agenda", "/work_note"), routes)
    }

    @Test
    fun attendanceAsksForLocationWhenItIsOff() {
        val me = signIn()
        enter(team(me))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Permissions are granted and only location is off, so the prompt can come only from
        // location being disabled.
        shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager).setLocationEnabled(false)
        val index = index()
        index.tab<DesktopFragment>().view.findViewById<RecyclerView>(R.id.recyclerView).tap(3)
        // The hint dialog is shown after the tap returns.
        waitFor("the location hint") { ShadowDialog.getLatestDialog() != null }
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The dialog's positive button opens the system's location settings.
        waitFor("the location settings") { shadowOf(index).peekNextStartedActivity()?.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }
    }
}
