package com.renvaria.desk.project

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.desk.approval.TeamSession
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Li Lei in the team Acme with projects, lists and tasks made from the members' apps; the project screens' steps. */
abstract class ProjectSession : TeamSession() {

    private fun data(reply: JsonObject): JsonObject = reply.getAsJsonObject("data") ?: error(reply.get("message").asString)

    /** A project made from the user's app (the team's, or the user's own); its id. */
    fun project(name: String, members: List<JsonObject> = emptyList(), due: String? = null, by: JsonObject = me, personal: Boolean = false): Long =
        data(call(by, "POST", "project", mapOf("name" to name, "companyId" to if (personal) null else company, "asterisk" to 0,
            "dateDue" to due, "adduser" to members.map { id(it) }))).get("id").asLong

    fun panel(projectId: Long, name: String, by: JsonObject = me): Long =
        data(call(by, "POST", "taskPanels", mapOf("labelName" to name, "projectId" to projectId))).get("id").asLong

    /** A task added to the list (or from the desk, to the project's first list); its id. */
    fun task(projectId: Long, panelId: Long?, title: String, by: JsonObject = me, assignee: JsonObject? = null): Long =
        data(call(by, "POST", "tasks", mapOf("title" to title, "projectId" to projectId, "panelId" to panelId,
            "assigneeId" to assignee?.let { id(it) }))).get("id").asLong

    /** The project list, opened as the desk's grid opens it. */
    fun openProjects(): ProjectListActivity {
        RouterManager.startProjectListActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    /** The project's screen, opened from its card; its board shown. */
    fun openProject(name: String): ProjectDetailsActivity {
        val list = openProjects()
        waitFor("the card of $name") { find(list.window.decorView, name) != null }
        tap(list.findViewById(R.id.recyclerView), name)
        val details = next<ProjectDetailsActivity>(list)
        val projectId = backend.projects.projects.first { it.get("name").asString == name }.get("id").asLong
        val panels = backend.projects.panelsOf(projectId).size
        waitFor("the board") { board(details).adapter?.itemCount == panels + 1 }
        return details
    }

    fun board(details: ProjectDetailsActivity): RecyclerView =
        details.supportFragmentManager.fragments.filterIsInstance<ProjectTaskFragment>().single().view.findViewById(R.id.recyclerView)

    /** The column at the position, scrolled into view. */
    fun column(columns: RecyclerView, position: Int): View {
        columns.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        return columns.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The task titles of a column. */
    fun titles(column: View): List<String> = column.findViewById<RecyclerView>(R.id.rvTaskGroup).let { tasks ->
        (0 until tasks.childCount).map { visibleTexts(tasks.getChildAt(it)).first() }
    }

    /**
     * Long-presses the card in the shown column and, while holding it, has the board shown one
     * column on (as it scrolls when the card is held at its edge; here scrolled at once, since held
     * at the edge it would scroll on for as long as the finger stays); moves the card over the next
     * column and drops it there.
     */
    fun dragToNextColumn(screen: Activity, columns: RecyclerView, from: Int, card: Int) {
        val tasks = column(columns, from).findViewById<RecyclerView>(R.id.rvTaskGroup)
        val view = tasks.getChildAt(card)
        val at = IntArray(2).also { view.getLocationOnScreen(it) }
        val x = at[0] + view.width / 2f
        val y = at[1] + view.height / 2f
        val t = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.performLongClick()
        val item = (tasks.adapter as com.freelib.multiitem.adapter.BaseItemAdapter).getItem(card)
        columns.scrollBy(columns.width, 0)
        shadowOf(Looper.getMainLooper()).idle()
        val landed = { (columns.findViewHolderForAdapterPosition(from + 1)?.itemView?.findViewById<RecyclerView>(R.id.rvTaskGroup)?.adapter
            as? com.freelib.multiitem.adapter.BaseItemAdapter)?.dataList?.contains(item) == true }
        for (step in 1..10) {
            if (landed()) break
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20L, MotionEvent.ACTION_MOVE, x, y + step % 2, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        check(landed()) { "The card did not move over to the next column" }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, y, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Long-presses a card of the shown column, moves it over another card of the same column and drops it there. */
    fun dragWithinColumn(screen: Activity, columns: RecyclerView, position: Int, from: Int, to: Int) {
        val tasks = column(columns, position).findViewById<RecyclerView>(R.id.rvTaskGroup)
        val items = (tasks.adapter as com.freelib.multiitem.adapter.BaseItemAdapter).dataList
        val item = items[from]
        val centre = { view: View -> IntArray(2).also { view.getLocationOnScreen(it) }.let { floatArrayOf(it[0] + view.width / 2f, it[1] + view.height / 2f) } }
        val (x, y) = centre(tasks.getChildAt(from))
        val (_, toY) = centre(tasks.getChildAt(to))
        val t = SystemClock.uptimeMillis()
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        tasks.getChildAt(from).performLongClick()
        shadowOf(Looper.getMainLooper()).idle()
        for (step in 1..10) {
            if (items.indexOf(item) == to) break
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 20L, MotionEvent.ACTION_MOVE, x, toY + step % 2, 0))
            shadowOf(Looper.getMainLooper()).idle()
        }
        check(items.indexOf(item) == to) { "The card did not move within its column" }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x, toY, 0))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Pulls the list down (refresh) or, at its end, up (the next page), as the user does. */
    fun pull(layout: View, up: Boolean, list: Int = R.id.recyclerView) {
        // The list's earlier refresh or load-more has finished animating first.
        layout.findViewById<RecyclerView>(list).let { it.scrollToPosition(if (up) it.adapter!!.itemCount - 1 else 0) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val x = layout.width / 2f
        val y = layout.height / 2f
        val sign = if (up) -1 else 1
        val t = SystemClock.uptimeMillis()
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 50f, MotionEvent.ACTION_MOVE to 600f, MotionEvent.ACTION_UP to 600f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y + sign * dy, 0))
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
    }

    /** My tasks, opened as the desk grid opens it, its three columns shown. */
    fun openDesk(): com.renvaria.desk.task.DeskTaskActivity {
        RouterManager.startDeskTaskActivity(app)
        val desk = open<com.renvaria.desk.task.DeskTaskActivity>(shadowOf(app).nextStartedActivity)
        waitFor("the columns") { columns(desk).adapter?.itemCount == 3 }
        return desk
    }

    fun columns(desk: com.renvaria.desk.task.DeskTaskActivity): RecyclerView = desk.findViewById(R.id.recyclerView)

    /** The task titles a column holds. */
    fun cards(desk: com.renvaria.desk.task.DeskTaskActivity, position: Int): List<String> =
        (column(columns(desk), position).findViewById<RecyclerView>(R.id.rvTaskGroup).adapter as com.freelib.multiitem.adapter.BaseItemAdapter).dataList.map { (it as com.renvaria.core.entity.Task).title!! }
}
