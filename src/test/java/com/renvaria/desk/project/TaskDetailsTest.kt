package com.renvaria.desk.project

import android.app.Activity
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.google.gson.JsonObject
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Task details (issue 9): a task of the project Apollo, opened from its card on the board. */
class TaskDetailsTest : ProjectSession() {

    lateinit var hm: JsonObject
    var apollo = 0L
    var todo = 0L

    @Before
    fun apollo() {
        hm = colleague("Han Mei", "13800000001")
        apollo = project("Apollo", listOf(hm))
        todo = panel(apollo, "To do")
    }

    /** The board of Apollo and the task's details, opened by tapping its card. */
    fun openTask(title: String): Pair<ProjectDetailsActivity, TaskDetailsActivity> {
        val board = openProject("Apollo")
        tap(column(board(board), 0), title)
        val details = next<TaskDetailsActivity>(board)
        waitFor("the details of $title") { text(details, R.id.tvTitle) == title }
        return Pair(board, details)
    }

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun taskRow(id: Long) = backend.projects.tasks.get(id)!!

    @Test
    fun viewATask() {
        val id = task(apollo, todo, "Write the plan", assignee = hm)
        call(me, "PUT", "tasks/$id", mapOf("description" to "Two pages"))
        call(me, "POST", "subtask", mapOf("taskId" to id, "title" to "Outline"))
        call(hm, "POST", "taskComments", mapOf("taskId" to id, "content" to "On it"))
        backend.uploads.enclosures.get(upload(hm, "plan.txt", "the plan", 3))!!.addProperty("keyId", id)

        val (_, details) = openTask("Write the plan")
        waitFor("the counts") { text(details, R.id.tvFileNum) == "1" && text(details, R.id.tvDiscussNum) == "1" }
        assertEquals("Two pages", text(details, R.id.tvTaskDetails))
        assertEquals("Han Mei", text(details, R.id.tvAssignee))
        assertEquals(listOf("Outline"), rows(details, R.id.rvChildTask))
        assertTrue(!details.findViewById<CheckBox>(R.id.cbComplete).isChecked)
    }

    @Test
    fun completeAndReopen() {
        val id = task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        val box = details.findViewById<CheckBox>(R.id.cbComplete)
        touch(box)
        waitFor("the task completed") { box.isChecked }
        assertEquals(1, taskRow(id).get("status").asInt)
        touch(box)
        waitFor("the task reopened") { !box.isChecked }
        assertEquals(0, taskRow(id).get("status").asInt)
    }

    private fun touch(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }
}
