/*
 * Checks drag and drop on the project board and on the desk's three-column task view by sending
 * raw MotionEvents to the activity. Each result is read from both the adapters and the backend.
 * Every refused-move test first changes the backend behind the screen's back, by deleting a list,
 * removing an assignee or dropping a membership. It then drags and expects the card to return to
 * where it was. Card drags use ProjectSession's dragToNextColumn and dragWithinColumn, which fail
 * the test unless the adapter shows the card at its target before the drop. reorderPanels runs its
 * own loop for a whole list.
 */
package com.renvaria.desk.project

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import backend.ProjectRoutes
import com.freelib.multiitem.adapter.BaseItemAdapter
import com.freelib.multiitem.item.UniqueItemManager
import com.renvaria.adpter.ProjectTaskRecyclerViewManager
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Dragging on the boards: lists and tasks on the project's board, tasks between the desk's columns. */
class DragTest : ProjectSession() {

    private fun panelNames(projectId: Long) = backend.projects.panelsOf(projectId).map { it.get("labelName").asString }

    private fun taskTitles(panelId: Long) = backend.projects.panelTasks(panelId).map { it.get("title").asString }

    private fun deskStatus(taskId: Long) = backend.projects.tasks.get(taskId).get("deskStatus").asInt

    @Test
    fun reorderPanels() {
        val apollo = project("Apollo")
        panel(apollo, "To do")
        panel(apollo, "Doing")
        val details = openProject("Apollo")
        val board = board(details)
        column(board, 0).let { todo ->
            todo.findViewById<View>(R.id.btnAddTask).performClick()
            todo.findViewById<EditText>(R.id.etTaskName).setText("Mount panels")
            todo.findViewById<View>(R.id.btnCreateTask).performClick()
        }
        // The task gives To do a card, so after the swap the list at position 1 can be told apart
        // by its content.
        waitFor("the quick-added task") { titles(column(board, 0)) == listOf("Mount panels") }

        // Held by its header, the list is carried over the next one (the board scrolled on with it).
        val header = column(board, 0).findViewById<View>(R.id.layoutTaskHeader)
        // The centre of the header in screen coordinates is used for every event of this gesture.
        val at = IntArray(2).also { header.getLocationOnScreen(it) }
        val x = at[0] + header.width / 2f
        val y = at[1] + header.height / 2f
        val t = SystemClock.uptimeMillis()
        // Every event shares the downTime t and has a later eventTime, so they form one gesture.
        details.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        header.performLongClick()
        // Scrolling by nearly the board's width at once brings Doing under the held header.
        board.scrollBy(board.width - 60, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        for (step in 1..10) {
            // The view holder manager at position 0 carries the panel it shows. Once that panel is
            // Doing, the held list has passed it and the loop stops.
            val first = ((board.adapter as BaseItemAdapter).getItem(0) as UniqueItemManager).viewHolderManager as ProjectTaskRecyclerViewManager
            if (first.taskPanel?.labelName == "Doing") break
            // Each step moves 2 px further right and 20 ms later: 82, 84 and so on past the start,
            // for at most ten steps.
            details.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20L, MotionEvent.ACTION_MOVE, x + 80f + step * 2f, y, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The drop is sent whether or not the swap happened; the waitFor below fails if it did
        // not.
        details.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x + 100f, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
        waitFor("the lists reordered") { panelNames(apollo) == listOf("Doing", "To do") }
        // The task travelled with its list, which is now at position 1.
        assertEquals(listOf("Mount panels"), titles(column(board, 1)))
    }

    @Test
    fun dragATaskToAnotherListAndBackWhenTheMoveIsRefused() {
        val hm = colleague("Han Mei", "13800000001")
        val apollo = project("Apollo", listOf(hm))
        val todo = panel(apollo, "To do")
        task(apollo, todo, "T1")
        task(apollo, todo, "Write the spec")
        val doing = panel(apollo, "Doing")
        val done = panel(apollo, "Done")
        val details = openProject("Apollo")
        val board = board(details)

        // Card 0 of To do is Write the spec, which is expected to land in Doing.
        dragToNextColumn(details, board, 0, 0)
        waitFor("the task moved") { taskTitles(doing) == listOf("Write the spec") }
        assertEquals(listOf("T1"), taskTitles(todo))

        // Han Mei deletes the empty list meanwhile: the task dropped there goes back.
        call(hm, "DELETE", "taskPanels/$done")
        // Done is gone only in the backend, so the screen still shows it at position 2. The drop
        // there is refused, the card must return to column 1, and the backend keeps the task in
        // Doing.
        dragToNextColumn(details, board, 1, 0)
        waitFor("the card back in its list") { titles(column(board, 1)) == listOf("Write the spec") }
        assertTrue(titles(column(board, 2)).isEmpty())
        assertEquals(listOf("Write the spec"), taskTitles(doing))
    }

    @Test
    fun moveATaskAndPutItBackWhenTheMoveIsRefused() {
        val hm = colleague("Han Mei", "13800000001")
        val apollo = project("Apollo", listOf(hm))
        val todo = panel(apollo, "To do")
        // Made by Han Mei but assigned to Li Lei, so it appears on Li Lei's desk.
        val given = task(apollo, todo, "Given by Han Mei", by = hm, assignee = me)
        val mine = task(apollo, todo, "Mine")
        val desk = openDesk()
        waitFor("the to-do column") { cards(desk, 0) == listOf("Mine", "Given by Han Mei") }

        // Card 0 of the to-do column is Mine; after the move its deskStatus must be IN_PROGRESS.
        dragToNextColumn(desk, columns(desk), 0, 0)
        waitFor("the task in progress") { deskStatus(mine) == ProjectRoutes.IN_PROGRESS }
        assertEquals(listOf("Mine"), cards(desk, 1))

        // Han Mei gives her task to no one meanwhile: it is no longer Li Lei's to move.
        backend.projects.tasks.get(given).remove("assigneeId")
        dragToNextColumn(desk, columns(desk), 0, 0)
        waitFor("the card back") { cards(desk, 0) == listOf("Given by Han Mei") }
        assertEquals(listOf("Mine"), cards(desk, 1))
        assertEquals(ProjectRoutes.TODO, deskStatus(given))
    }

    @Test
    fun aTaskMovedDownItsListGoesBackWhenTheMoveIsRefused() {
        val apollo = project("Apollo")
        val todo = panel(apollo, "To do")
        // Made in the order T3, T2, T1 and expected to show as T1, T2, T3.
        for (title in listOf("T3", "T2", "T1")) task(apollo, todo, title)
        val details = openProject("Apollo")
        val board = board(details)
        waitFor("the list") { titles(column(board, 0)) == listOf("T1", "T2", "T3") }

        // Li Lei is taken off the project meanwhile.
        backend.projects.members.delete(backend.projects.membership(apollo, id(me)).get("id").asLong)
        // Moves T1 from position 0 to 2. dragWithinColumn only checks the local reorder; the
        // refused move must then restore T1, T2, T3.
        dragWithinColumn(details, board, 0, 0, 2)
        waitFor("the list in its old order") { titles(column(board, 0)) == listOf("T1", "T2", "T3") }
    }

    @Test
    fun aCardMovedDownItsColumnGoesBackWhenTheMoveIsRefused() {
        val hm = colleague("Han Mei", "13800000001")
        val apollo = project("Apollo", listOf(hm))
        val todo = panel(apollo, "To do")
        task(apollo, todo, "Mine")
        task(apollo, todo, "Also mine")
        val given = task(apollo, todo, "Given by Han Mei", by = hm, assignee = me)
        val desk = openDesk()
        waitFor("the to-do column") { cards(desk, 0) == listOf("Given by Han Mei", "Also mine", "Mine") }

        // Han Mei gives her task to no one meanwhile: it is no longer Li Lei's to move.
        backend.projects.tasks.get(given).remove("assigneeId")
        // Given by Han Mei is taken from the top to position 2, and the refusal must restore the
        // old order.
        dragWithinColumn(desk, columns(desk), 0, 0, 2)
        waitFor("the column in its old order") { cards(desk, 0) == listOf("Given by Han Mei", "Also mine", "Mine") }
    }
}
