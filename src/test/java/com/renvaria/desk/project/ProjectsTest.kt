/*
 * Exercises the project list, its search screen and the create screen. Projects are seeded through
 * ProjectSession, and backend records are edited directly to set status, stars and task
 * completion. names reads from the adapter's data for every item, not only the laid-out rows, so
 * paging assertions see the whole loaded list. The create test plays both sides of each activity
 * result: it opens the started activity from its intent, drives it, then hands its result code and
 * intent back to the caller with receiveResult.
 */
package com.renvaria.desk.project

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.support.v7.widget.RecyclerView
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import android.os.Looper
import android.view.inputmethod.EditorInfo
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import org.norridor.common.view.LinearProgressView
import org.robolectric.Shadows.shadowOf

/** Projects: browsing, searching and creating them. */
class ProjectsTest : ProjectSession() {

    /**
     * Covers every adapter item by index, in the adapter's data order.
     */
    private fun names(list: ProjectListActivity) = list.findViewById<RecyclerView>(R.id.recyclerView).let { rv ->
        (0 until rv.adapter!!.itemCount).map { (rv.adapter as com.renvaria.adpter.ProjectListAdapter).data[it].name }
    }

    @Test
    fun browseOngoingAndCompletedWithRefreshAndMore() {
        val hm = colleague("Han Mei", "13800000001")
        // Status 1 puts Hermes in the completed tab only.
        backend.projects.projects.get(project("Hermes"))!!.addProperty("status", 1)
        (1..9).forEach { project("P$it") }
        // asterisk 1 on Li Lei's membership puts Zeus first and checks its star box.
        backend.projects.membership(project("Zeus"), id(me))!!.addProperty("asterisk", 1)
        val apollo = project("Apollo", listOf(hm), due = "2030-05-01")
        val todo = panel(apollo, "To do")
        (1..4).map { task(apollo, todo, "T$it") }.first().let { backend.projects.complete(id(me), backend.projects.tasks.get(it), true) }

        val list = openProjects()
        // Eleven ongoing projects exist, so the first page of ten leaves out P1, the oldest.
        waitFor("the first page") { names(list).size == 10 }
        assertEquals(listOf("Zeus", "Apollo", "P9", "P8", "P7", "P6", "P5", "P4", "P3", "P2"), names(list))
        val rv = list.findViewById<RecyclerView>(R.id.recyclerView)
        assertTrue(rv.getChildAt(0).findViewById<CheckBox>(R.id.cbStar).isChecked)
        val card = rv.getChildAt(1)
        assertEquals(listOf("Apollo", "Li Lei", "2", "2030-05-01 due"), visibleTexts(card))
        // One of four tasks done gives a primaryRate of 25.
        assertEquals(25f, card.findViewById<LinearProgressView>(R.id.progressBar).primaryRate)

        pull(list.findViewById(R.id.refreshLayout), up = true)
        // Pulling up at the end loads the next page, which adds only P1.
        waitFor("the next page") { names(list).size == 11 }
        assertEquals("P1", names(list).last())

        // P10 is made after the list loaded. Pulling down reloads the first page, back to ten
        // items, with P10 after the starred Zeus.
        project("P10")
        pull(list.findViewById(R.id.refreshLayout), up = false)
        waitFor("the refreshed first page") { names(list)[1] == "P10" && names(list).size == 10 }

        ((list.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()
        // The second tab of the tab strip lists only the completed Hermes.
        waitFor("the completed projects") { names(list) == listOf("Hermes") }
    }

    @Test
    fun searchProjectsByName() {
        // Apollo is completed yet still expected among the results, while the colleague's Apollo
        // of others is not.
        backend.projects.projects.get(project("Apollo"))!!.addProperty("status", 1)
        project("Apollo Two")
        project("Zeus")
        project("Apollo of others", by = colleague("Han Mei", "13800000001"))

        val list = openProjects()
        shadowOf(list).clickMenuItem(R.id.menu_item_search)
        val search = next<ProjectSearchingListActivity>(list)
        findType(search.window.decorView, EditText::class.java)!!.apply { setText("apollo"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("the matching projects") { rows(search).size == 2 }
        // Each row is cut at " Li Lei", the creator shown after the name.
        assertEquals(listOf("Apollo Two", "Apollo"), rows(search).map { it.substringBefore(" Li Lei") })
    }

    @Test
    fun createAProjectWithMembersAndDeadline() {
        colleague("Han Mei", "13800000001")
        backend.projects.membership(project("Zeus"), id(me))!!.addProperty("asterisk", 1)
        project("Hera")
        val list = openProjects()
        waitFor("the projects") { names(list).size == 2 }

        shadowOf(list).clickMenuItem(R.id.menu_item_add)
        val request = nextIntent(list)
        val create = open<CreateProjectActivity>(request)
        create.findViewById<EditText>(R.id.etTitle).setText("Mars")
        create.findViewById<EditText>(R.id.etDescribe).setText("To the red planet")
        create.findViewById<View>(R.id.llDeadline).performClick()
        pickTime(2030, 5, 1)
        create.findViewById<View>(R.id.tvAddMember).performClick()
        val pick = nextIntent(create)
        val picker = open<com.renvaria.activity.UserMultipleChoiceActivity>(pick)
        waitFor("the team") { find(picker.window.decorView, "Han Mei") != null }
        tap(picker.findViewById(R.id.recyclerView), "Han Mei")
        picker.findViewById<View>(R.id.tvConfirm).performClick()
        // The picker's result code and intent are handed back to the create screen explicitly.
        shadowOf(create).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        create.createBtn!!.performClick()
        waitFor("the project created") { create.isFinishing }
        // Same for the create screen's result, which the list receives before the order below is
        // checked.
        shadowOf(list).receiveResult(request, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        // Mars, the newest, comes after the starred Zeus and before Hera.
        assertEquals(listOf("Zeus", "Mars", "Hera"), names(list))
        val mars = backend.projects.projects.first { it.get("name").asString == "Mars" }
        assertEquals("To the red planet", mars.get("description").asString)
        // dateDue is stored as epoch millis and compared as a local date in the system zone, so
        // only the picked day matters.
        assertEquals(LocalDate.of(2030, 5, 1), Instant.ofEpochMilli(mars.get("dateDue").asLong).atZone(ZoneId.systemDefault()).toLocalDate())
        // Li Lei is expected among the members without having been picked.
        assertEquals(setOf("Li Lei", "Han Mei"), backend.projects.memberIds(mars.get("id").asLong).map { backend.accounts.users.get(it).get("name").asString }.toSet())
    }
}
