/*
 * Drives the agenda screens against the in-process backend. Each test inserts rows into backend
 * tables, opens the month screen through the router and reads back the visible row texts and
 * whether the selected day carries a calendar scheme. The create tests follow one path:
 * openCreate, then pick and choose to fill in the form, then the create button. After that the
 * result is handed back to the month screen with receiveResult, and the month's list only shows
 * the new entry once that result has been received.
 */
package com.renvaria.desk.schedule

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TimePicker
import co.rendara.base.router.RouterManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.haibin.calendarview.CalendarView
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.test.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** The agenda: ScheduleActivity's month with marked days, CreateScheduleActivity. */
class AgendaTest : AppTest() {

    /**
     * Agenda rows keep both times as minute-precision text in this shape. The expected row texts
     * are built from the same shape, so a day at 9:00 reads as the date followed by 09:00.
     */
    private val time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    /**
     * Inserts an agenda row owned by userId and returns it, so its id can be read later. The end
     * is derived from the start: a 9:00 start with 60 minutes gives a 10:00 end. recur is stored
     * as given, while importance and remind are always 0.
     */
    private fun agenda(userId: Long, title: String, start: LocalDateTime, minutes: Long, recur: Int) =
        backend.notesAgenda.agendas.insert(JsonObject().apply {
            addProperty("userId", userId); addProperty("title", title)
            addProperty("startTime", time.format(start)); addProperty("endTime", time.format(start.plusMinutes(minutes)))
            addProperty("importance", 0); addProperty("recur", recur); addProperty("remind", 0)
        })

    /**
     * The router records the start request on the application instead of launching anything, and
     * open builds the activity from that recorded intent.
     */
    private fun openAgenda(): ScheduleActivity {
        RouterManager.startScheduleActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * A hidden list counts as having no entries, even if it still holds children. Otherwise each
     * laid-out child becomes one string of its visible texts joined by spaces, so only rows
     * currently on screen are returned, not every adapter item.
     */
    private fun entries(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).let { list ->
        if (list.visibility != View.VISIBLE) emptyList()
        else (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }
    }

    /**
     * A day counts as marked when the calendar's selected day has a scheme set.
     */
    private fun marked(activity: Activity) = activity.findViewById<CalendarView>(R.id.calendarView).selectedCalendar.scheme != null

    @Test
    fun monthWithMarkedDaysAndTheChosenDaysEntries() {
        val userId = signIn().get("id").asLong
        val today = LocalDate.now()
        // Standup covers today from 9:00 to 10:00. Rent uses recur 3 from the first of last month,
        // and the test expects it to appear again on the first of next month. The third row
        // belongs to another user id and must not be listed.
        agenda(userId, "Standup", today.atTime(9, 0), 60, 0)
        agenda(userId, "Rent", today.minusMonths(1).withDayOfMonth(1).atTime(8, 0), 30, 3)
        agenda(userId + 1, "Someone else's", today.atTime(9, 0), 60, 0)

        val agenda = openAgenda()
        // An entry's row is its title, its start and its end, with the start and end separated by
        // a tab, a dash and a tab.
        waitFor("today's entries") { "Standup $today 09:00\t-\t$today 10:00" in entries(agenda) }
        assertTrue(marked(agenda))
        assertTrue(entries(agenda).none { it.startsWith("Someone") })

        // After moving to the next month, the test expects the selected day to be that month's
        // first day, which is where Rent recurs.
        agenda.findViewById<View>(R.id.ivNextMonth).performClick()
        val first = today.plusMonths(1).withDayOfMonth(1)
        waitFor("the next month's first day") { entries(agenda) == listOf("Rent $first 08:00\t-\t$first 08:30") }
        assertTrue(marked(agenda))
    }

    @Test
    fun theUsersMeetingsAndTasksOnTheirDays() {
        val userId = signIn().get("id").asLong
        // No user row is inserted for this id; it only serves as a member or creator id distinct
        // from the signed-in user.
        val other = userId + 1
        val company = backend.teams.createTeam(userId, JsonObject().apply { addProperty("name", "Acme") }).get("id").asLong
        // Meetings and tasks are inserted under this company, so the screen must query it for them
        // to appear.
        BaseParameters.companyId = company
        val today = LocalDate.now()
        val first = today.plusMonths(1).withDayOfMonth(1)
        // Meetings and tasks store epoch milliseconds rather than text. This converts a local day
        // and hour through the system zone, matching the zone the screen displays in.
        fun ms(day: LocalDate, hour: Int) = day.atTime(hour, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
        fun ids(vararg ids: Long) = JsonArray().apply { ids.forEach { add(it) } }
        // Both meetings run today from 9:00 to 10:00, but only Review lists the signed-in user, so
        // only Review may appear.
        for ((title, members) in listOf("Review" to ids(other, userId), "Their sync" to ids(other))) {
            backend.meetings.meetings.insert(JsonObject().apply {
                addProperty("companyId", company); addProperty("title", title); add("memberIds", members)
                addProperty("beginTime", ms(today, 9)); addProperty("endTime", ms(today, 10))
            })
        }
        // Made by someone else; the user takes part in the first.
        for ((title, participants) in listOf("Mount panels" to ids(userId), "Their task" to ids())) {
            // Both tasks start today at 8:00 and are due on the first of next month at 18:00. Only
            // Mount panels has the user as a participant.
            backend.projects.tasks.insert(JsonObject().apply {
                addProperty("companyId", company); addProperty("title", title); addProperty("priority", 2); addProperty("creatorId", other)
                add("participantIds", participants); addProperty("dateStart", ms(today, 8)); addProperty("dateDue", ms(first, 18))
            })
        }

        val agenda = openAgenda()
        // A meeting's row shows its title and day only, without times.
        waitFor("today's meeting") { entries(agenda) == listOf("Review $today") }
        assertTrue(marked(agenda))
        agenda.findViewById<View>(R.id.ivNextMonth).performClick()
        // A task's row spans its start day to its due day and shows up on the month page holding
        // its deadline.
        waitFor("the task on its deadline") { entries(agenda) == listOf("Mount panels $today\t-\t$first") }
        assertTrue(marked(agenda))
    }

    /**
     * openCreate signs in by itself, so callers must not sign in first. A new user has no entries,
     * so the list turning hidden is the sign that the month has loaded. Only then is the add
     * action tapped.
     */
    private fun openCreate(): Pair<ScheduleActivity, CreateScheduleActivity> {
        signIn()
        val agenda = openAgenda()
        waitFor("the month") { !agenda.findViewById<View>(R.id.recyclerView).isShown }
        agenda.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item_add).actionView.performClick()
        return agenda to next(agenda)
    }

    /** Opens a picker row and presses OK, after setting the dialog's pickers. */
    private fun pick(activity: Activity, row: Int, set: (DatePicker, TimePicker) -> Unit = { _, _ -> }) {
        // The row opens an AlertDialog holding one DatePicker and one TimePicker. Both are looked
        // up before set runs; the !! fails the test if either is missing.
        activity.findViewById<View>(row).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        set(find(dialog.window!!.decorView, DatePicker::class.java)!!, find(dialog.window!!.decorView, TimePicker::class.java)!!)
        // The positive button commits the pickers' values to the form.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets work posted by the click run before the caller reads the
        // button's state.
        shadowOf(activity.mainLooper).idle()
    }

    /**
     * Searches depth first, checking the view itself before its children in order, and returns the
     * first instance of the type found.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? = when {
        type.isInstance(view) -> type.cast(view)
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** Opens a bottom-sheet row and taps its choice at the given index. */
    private fun choose(activity: Activity, row: Int, index: Int) {
        activity.findViewById<View>(row).performClick()
        // The sheet's first content child holds the choices. index counts every child of that
        // layout, so any extra child would shift it.
        val sheet = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout
        sheet.getChildAt(index).performClick()
    }

    @Test
    fun createAnEntry() {
        val (agenda, create) = openCreate()
        create.findViewById<EditText>(R.id.etTitle).setText("Review")
        // The end is moved one hour later unless the hour is already 23. In that case end equals
        // start, which the expected row at the end of the test handles.
        pick(create, R.id.llEndTime) { _, tp -> if (tp.hour < 23) tp.hour = tp.hour + 1 }
        choose(create, R.id.llImportance, 2)
        choose(create, R.id.llRepeat, 2)
        // Index 6 of the remind sheet is stored as remind 7, while index 2 of the importance and
        // repeat sheets is stored as 2, as the assertion below checks.
        choose(create, R.id.llRemind, 6)
        val button = create.findViewById<Button>(R.id.btnCreate)
        assertTrue(button.isEnabled)
        button.performClick()
        // The create screen finishing is the sign that the save went through.
        waitFor("the entry saved") { create.isFinishing }

        val stored = backend.notesAgenda.agendas.all().single()
        assertEquals(listOf(2, 2, 7), listOf("importance", "recur", "remind").map { stored.get(it).asInt })
        val (start, end) = stored.get("startTime").asString to stored.get("endTime").asString
        // The start is left at its default, which the test expects to fall on today.
        assertTrue(start.startsWith(LocalDate.now().toString()))
        // The month reloads only when it receives the create screen's result, which is delivered
        // here by hand.
        shadowOf(agenda).receiveResult(create.intent, Activity.RESULT_OK, null)
        // When end equals start, the row shows the start alone, without the separator.
        waitFor("the day's entry") { entries(agenda) == listOf("Review " + if (end != start) "$start\t-\t$end" else start) }
        assertTrue(marked(agenda))
    }

    @Test
    fun entryRenamedElsewhereShowsItsNewTitle() {
        // An entry renamed on another device shows its new title once the day's list reloads.
        val standup = agenda(signIn().get("id").asLong, "Standup", LocalDate.now().atTime(9, 0), 60, 0)
        val agenda = openAgenda()
        waitFor("today's entry") { entries(agenda).size == 1 }
        // The title is changed in the backend after the list has loaded, so the screen still shows
        // the old title until it reloads.
        backend.notesAgenda.agendas.update(standup.get("id").asLong, JsonObject().apply { addProperty("title", "Standup online") })

        // Creating a second entry and returning RESULT_OK is what makes the month reload, which
        // picks up the rename.
        agenda.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item_add).actionView.performClick()
        val create = next<CreateScheduleActivity>(agenda)
        create.findViewById<EditText>(R.id.etTitle).setText("Review")
        pick(create, R.id.llEndTime)
        create.findViewById<Button>(R.id.btnCreate).performClick()
        waitFor("the entry saved") { create.isFinishing }
        shadowOf(agenda).receiveResult(create.intent, Activity.RESULT_OK, null)
        // This counts adapter items, not laid-out rows, so it holds even when a row is off screen.
        waitFor("both entries") { agenda.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount == 2 }
        // The entries are passed as the failure message so a failing run shows what was listed.
        assertTrue(entries(agenda).toString(), entries(agenda).any { it.startsWith("Standup online ") })
    }

    @Test
    fun entryNeedsTitleAndEndNotBeforeStart() {
        val (_, create) = openCreate()
        val button = create.findViewById<Button>(R.id.btnCreate)
        create.findViewById<EditText>(R.id.etTitle).setText("Review")
        // Create stays disabled until an end has been picked, even with a title filled in.
        assertFalse("no end yet", button.isEnabled)
        pick(create, R.id.llEndTime)
        // A title made only of whitespace counts as no title.
        create.findViewById<EditText>(R.id.etTitle).setText(" ")
        assertFalse("no title", button.isEnabled)
        create.findViewById<EditText>(R.id.etTitle).setText("Review")

        // The start can still be moved past the chosen end; the backend refuses that.
        pick(create, R.id.llStartTime) { dp, _ -> LocalDate.now().plusDays(1).let { dp.updateDate(it.year, it.monthValue - 1, it.dayOfMonth) } }
        assertTrue(button.isEnabled)
        button.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "The end can't be before the start" }
        assertTrue(button.isEnabled && !create.isFinishing)
        assertTrue(backend.notesAgenda.agendas.all().isEmpty())
    }
}
