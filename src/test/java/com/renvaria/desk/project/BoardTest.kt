/*
 * Drives the project screen under Robolectric and checks both the views and the test backend's
 * records. Each test first builds projects, lists and tasks through ProjectSession's helpers and
 * opens the screen with openProject. It then taps, types or pulls on the views and waits until the
 * screen and the stored records agree. The private helpers read list names and task titles from
 * the backend, so the assertions check what was stored, not only what is drawn. Board steps go
 * through column, which scrolls a column into view before returning it.
 */
package com.renvaria.desk.project

import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import backend.ApiError
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.atomic.AtomicInteger

/** The project's screen: its task board, task search, moments and files tabs. */
class BoardTest : ProjectSession() {

    /**
     * Names come in the order panelsOf gives them, read from each record's labelName field.
     */
    private fun panelNames(projectId: Long) = backend.projects.panelsOf(projectId).map { it.get("labelName").asString }

    private fun taskTitles(panelId: Long) = backend.projects.panelTasks(panelId).map { it.get("title").asString }

    /** Types the text into the edit dialog shown last and confirms it. */
    private fun enter(text: String) {
        // The !! makes the test fail at once if no dialog is shown or the dialog has no EditText.
        findType(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.setText(text)
        press()
    }

    /** Opens the options of the column and taps one. */
    private fun option(board: RecyclerView, position: Int, entry: Int) {
        column(board, position).findViewById<View>(R.id.ivDown).performClick()
        // The popup is taken as the app's latest one, so no other popup may open between the
        // ivDown click and this line. Idling the main looper lets the chosen action's posted work
        // run before the caller checks anything.
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun addRenameAndDeletePanels() {
        val hm = colleague("Han Mei", "13800000001")
        val apollo = project("Apollo", listOf(hm))
        val todo = panel(apollo, "To do")
        task(apollo, todo, "T1")
        val done = panel(apollo, "Done")
        val details = openProject("Apollo")
        val board = board(details)

        // With two lists the board holds three items, since openProject waits for panels + 1.
        // Position 2 is therefore the add-list column, and the count becomes 4 once the new list
        // exists.
        column(board, 2).performClick()
        enter("Review")
        waitFor("the new list") { board.adapter!!.itemCount == 4 }
        assertEquals(listOf("To do", "Done", "Review"), panelNames(apollo))

        // Position 2 is now Review, the third list.
        option(board, 2, R.id.tvEdit)
        enter("Checked")
        waitFor("the renamed list") { panelNames(apollo)[2] == "Checked" }
        waitFor("its new name shown") { column(board, 2).findViewById<TextView>(R.id.tvGroupName).text.toString() == "Checked" }

        // A list that shows tasks is not deleted; nor is one that got a task since it was shown.
        option(board, 0, R.id.tvDelete)
        // To do shows T1, so the refusal appears at once as the string-resource toast and no wait
        // is needed.
        assertEquals(app.getString(R.string.Please_clear_the_tasks_on_this_list_first_and_then_delete_this_list), ShadowToast.getTextOfLatestToast())
        // Done was empty when the board loaded, and this task exists only in the backend, so the
        // screen still shows Done as empty. The refusal checked next has a different text and has
        // to be waited for.
        task(apollo, done, "Added by Han Mei", by = hm)
        option(board, 1, R.id.tvDelete)
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Please clear the tasks of this list first" }
        assertEquals(listOf("To do", "Done", "Checked"), panelNames(apollo))
        // Both refused deletes leave three lists plus the add column.
        assertEquals(4, board.adapter!!.itemCount)

        option(board, 2, R.id.tvDelete)
        waitFor("the list deleted") { board.adapter!!.itemCount == 3 }
        assertEquals(listOf("To do", "Done"), panelNames(apollo))
    }

    @Test
    fun quickAddATaskToAList() {
        val apollo = project("Apollo")
        val todo = panel(apollo, "To do")
        task(apollo, todo, "T1")
        val board = board(openProject("Apollo"))

        val first = column(board, 0)
        first.findViewById<View>(R.id.btnAddTask).performClick()
        first.findViewById<EditText>(R.id.etTaskName).setText("Write the spec")
        first.findViewById<View>(R.id.btnCreateTask).performClick()
        // The new task is expected above T1, both on screen and in panelTasks order.
        waitFor("the new task") { titles(column(board, 0)) == listOf("Write the spec", "T1") }
        assertEquals(listOf("Write the spec", "T1"), taskTitles(todo))
    }

    @Test
    fun searchTasksAndOpenOne() {
        val apollo = project("Apollo")
        val todo = panel(apollo, "To do")
        task(apollo, todo, "Design the logo")
        task(apollo, todo, "Deploy")
        task(apollo, todo, "Design the site")
        val details = openProject("Apollo")

        shadowOf(details).clickMenuItem(R.id.menu_item_search)
        val search = next<TaskSearchingListActivity>(details)
        // The query is lower case and the titles are capitalised, so matching must ignore case.
        // Deploy must not match.
        findType(search.window.decorView, EditText::class.java)!!.apply { setText("design"); onEditorAction(EditorInfo.IME_ACTION_SEARCH) }
        waitFor("the matching tasks") { rows(search).size == 2 }
        val found = search.findViewById<RecyclerView>(R.id.recyclerView)
        // Design the site was created after Design the logo and is expected in row 0.
        assertEquals(listOf("Design the site", "Design the logo"), (0 until found.childCount).map { visibleTexts(found.getChildAt(it)).first() })

        // Child 1 is Design the logo, per the order asserted above.
        search.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).performClick()
        val opened = nextIntent(search)
        assertEquals(TaskDetailsActivity::class.java.name, opened.component!!.className)
        // The title carried in the started intent shows which row was tapped.
        assertEquals("Design the logo", TaskDetailsActivity.getData(opened)!!.title)
    }

    @Test
    fun momentsAndFilesTabs() {
        val apollo = project("Apollo")
        task(apollo, panel(apollo, "To do"), "T1")
        val details = openProject("Apollo")
        val pager = details.findViewById<ViewPager>(R.id.vpContainer)

        // Page 2 is the moments tab; page 1, used below, holds the files.
        pager.currentItem = 2
        val moments = details.supportFragmentManager.fragments.filterIsInstance<DynamicFragment>().single()
        // Two moments are expected: the project's creation and the task's creation.
        waitFor("the moments") { moments.view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.itemCount == 2 }
        shadowOf(Looper.getMainLooper()).idle()
        // Each row is cut at its first " 20", so the date that follows the text is not compared.
        assertEquals(listOf("Li Lei created the task T1", "Li Lei created the project Apollo"),
                rows(moments.view!!.findViewById<RecyclerView>(R.id.recyclerView)).map { it.substringBefore(" 20") })

        // While the moments can't be had, each pull still asks for them again.
        val asked = AtomicInteger()
        // From here every GET to dynamic counts itself and fails with status 500 and the message
        // Busy.
        backend.route("GET", "dynamic") { asked.incrementAndGet(); throw ApiError(500, "Busy") }
        pull(moments.requireView(), up = false)
        waitFor("the failed refresh") { ShadowToast.getTextOfLatestToast() == "Busy" }
        // asked reaching 2 shows that a failed refresh does not stop the next pull from asking
        // again.
        pull(moments.requireView(), up = false)
        waitFor("the second refresh") { asked.get() == 2 }

        pager.currentItem = 1
        shadowOf(Looper.getMainLooper()).idle()
        // Only checks that the files fragment is shown; its content is not asserted.
        assertTrue(details.supportFragmentManager.fragments.filterIsInstance<ProjectFileFragment>().single().view!!.isShown)
    }
}
