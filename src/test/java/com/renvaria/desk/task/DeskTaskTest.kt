/*
 * Drives the desk's task columns. Tasks are seeded through the backend's project routes, the desk
 * is opened, and the cards of columns 0, 1 and 2 are read as lists of titles. A task with
 * deskStatus IN_PROGRESS lands in column 1, and a completed task lands in column 2. Creating a
 * to-do goes through the add screen, whose result is returned to the desk by hand before the
 * column is read.
 */
package com.renvaria.desk.task

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import backend.ProjectRoutes
import com.renvaria.R
import com.renvaria.desk.project.ProjectSession
import com.renvaria.desk.project.TaskDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDateTime
import java.time.ZoneId

/** My tasks: the three columns, moving a task between them, creating a to-do. */
class DeskTaskTest : ProjectSession() {

    @Test
    fun columnsRefreshLoadMoreAndOpenATask() {
        val apollo = project("Apollo")
        val todo = panel(apollo, "To do")
        // Thirteen to-dos, T1 to T13. T1 moves to in progress and T2 is completed, leaving eleven
        // (T3 to T13) in the to-do column.
        val ids = (1..13).map { task(apollo, todo, "T$it") }
        backend.projects.tasks.get(ids[0]).addProperty("deskStatus", ProjectRoutes.IN_PROGRESS)
        backend.projects.complete(id(me), backend.projects.tasks.get(ids[1]), true)

        val desk = openDesk()
        waitFor("the to-do column") { cards(desk, 0).size == 10 }
        // Cards are ordered newest first and a page holds 10, so the first page runs from T13 down
        // to T4, leaving T3 for the next page.
        assertEquals((13 downTo 4).map { "T$it" }, cards(desk, 0))
        assertEquals(listOf("T1"), cards(desk, 1))
        assertEquals(listOf("T2"), cards(desk, 2))

        // Pulling up loads the next page, which adds only T3, giving 11 cards.
        pull(column(columns(desk), 0), up = true, list = R.id.rvTaskGroup)
        waitFor("the next page") { cards(desk, 0).size == 11 }
        assertEquals("T3", cards(desk, 0).last())

        task(apollo, todo, "T14")
        // Pulling down reloads from the first page, so the count drops back to 10, with the new
        // T14 first.
        pull(column(columns(desk), 0), up = false, list = R.id.rvTaskGroup)
        waitFor("the refreshed column") { cards(desk, 0).first() == "T14" }
        assertEquals(10, cards(desk, 0).size)

        // Tapping the completed column's first card starts the details screen. Its intent carries
        // the task, which getData reads back.
        column(columns(desk), 2).findViewById<RecyclerView>(R.id.rvTaskGroup).getChildAt(0).performClick()
        val opened = nextIntent(desk)
        assertEquals(TaskDetailsActivity::class.java.name, opened.component!!.className)
        assertEquals("T2", TaskDetailsActivity.getData(opened)!!.title)
    }

    @Test
    fun createAToDo() {
        val hm = colleague("Han Mei", "13800000001")
        // A second project makes the picker offer a real choice. Apollo gets the colleague as a
        // member.
        project("Zeus")
        val apollo = project("Apollo", listOf(hm))
        task(apollo, panel(apollo, "To do"), "Old")
        val desk = openDesk()
        waitFor("the to-do column") { cards(desk, 0) == listOf("Old") }

        column(columns(desk), 0).findViewById<View>(R.id.btnAddTask).performClick()
        val request = nextIntent(desk)
        val add = open<AddDeskTaskActivity>(request)
        add.findViewById<View>(R.id.llProject).performClick()
        // The picker fills in after a load, so the test waits until Apollo's label is shown before
        // tapping it.
        waitFor("the projects") { ShadowDialog.getLatestDialog()?.window?.decorView?.let { find(it, "Apollo （2人）") } != null }
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Apollo （2人）")
        add.findViewById<View>(R.id.llExecutor).performClick()
        pickContact(add, "Han Mei")
        add.findViewById<View>(R.id.llPriorityItem).performClick()
        (ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(2).performClick()
        add.findViewById<View>(R.id.llDeadline).performClick()
        // The final assertion expects these values as May 1, 2030, 9:30 local time, compared with
        // seconds dropped.
        pickTime(2030, 5, 1, 9, 30)
        add.findViewById<EditText>(R.id.etTitle).setText("Prepare the demo")
        add.findViewById<EditText>(R.id.etDescribe).setText("For Friday")
        add.findViewById<View>(R.id.btnAddTask).performClick()
        waitFor("the to-do created") { add.isFinishing }
        // The result is delivered by hand and the looper idled, so the column has reloaded before
        // the assertions without a wait.
        shadowOf(desk).receiveResult(request, shadowOf(add).resultCode, shadowOf(add).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()

        // The new to-do is listed first, above the older one.
        assertEquals(listOf("Prepare the demo", "Old"), cards(desk, 0))
        val created = backend.projects.tasks.all().single { it.get("title").asString == "Prepare the demo" }
        assertEquals(apollo, created.get("projectId").asLong)
        assertEquals(id(hm), created.get("assigneeId").asLong)
        assertEquals(3, created.get("priority").asInt)
        assertEquals("For Friday", created.get("description").asString)
        assertEquals(LocalDateTime.of(2030, 5, 1, 9, 30), java.time.Instant.ofEpochMilli(created.get("dateDue").asLong).atZone(ZoneId.systemDefault()).toLocalDateTime().withSecond(0).withNano(0))
    }
}
