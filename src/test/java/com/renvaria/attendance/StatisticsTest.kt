/*
 * Drives the attendance statistics screen under Robolectric. Each test seeds the backend with
 * inherited helpers (at, member, shift, punchAs), opens AttendanceStatisticsActivity through the
 * router, and waits for a fragment's labels to show the expected figures, since the figures arrive
 * asynchronously. It then taps a drill-down and checks or opens the activity that tap started. The
 * last test routes RxJava errors into a list so that work finishing after the screen is destroyed
 * can be checked, and it restores the RxJava plugins in a finally block.
 */
package com.renvaria.attendance

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Looper
import android.support.v4.app.Fragment
import android.view.View
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.renvaria.R
import com.renvaria.module_attendance.AttendanceExceptionActivity
import com.renvaria.module_attendance.AttendanceRecordActivity
import com.renvaria.module_attendance.AttendanceStatisticsActivity
import com.renvaria.module_attendance.DailyStatisticsFragment
import com.renvaria.module_attendance.FieldAttendanceRecordActivity
import com.renvaria.module_attendance.MonthlyStatisticsFragment
import com.renvaria.module_attendance.MyStatisticsFragment
import com.renvaria.module_attendance.PunchingDetailsActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.Assert.assertEquals
import org.junit.Test
import org.norridor.common.view.CircularArcProgressView
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Clock
import java.time.LocalDate

/** Statistics: AttendanceStatisticsActivity's daily, monthly and personal tabs, and their drill-downs. */
class StatisticsTest : AttendanceTest() {

    private fun openStatistics(): AttendanceStatisticsActivity {
        // This replaces whatever clock the backend had, so the figures are computed against the
        // real current time. Tests that call at(...) earlier still get the system clock once the
        // screen opens.
        backend.attendance.clock = Clock.systemDefaultZone()
        RouterManager.startAttendanceStatisticsActivity(app)
        // The router only records a start on the app context. The test takes that recorded intent
        // from the shadow application and builds the activity from it.
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * The type parameter is reified, so filterIsInstance can test T at runtime. single() throws
     * unless exactly one fragment of that type is attached, and !! throws if its view isn't
     * created yet.
     */
    private inline fun <reified T : Fragment> tab(statistics: AttendanceStatisticsActivity): View =
        statistics.supportFragmentManager.fragments.filterIsInstance<T>().single().view!!

    /**
     * This throws if no view with that id exists under the given view.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    fun dailyRingAndPerPersonDetails() {
        // The punches are dated yesterday, so the daily tab reports a completed day.
        val yesterday = LocalDate.now().minusDays(1)
        at("08:00", yesterday)
        val han = member("Han Meimei", "13800000001")
        member("Wang Wu", "13800000002")
        // The shift covers every company member: the signed-in user plus the two members added
        // above, three people in all. That count is the "/3" below.
        shift("Office", backend.teams.memberIds(companyId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        punchAs(userId, "08:55", yesterday)
        punchAs(userId, "18:10", yesterday)
        punchAs(han, "09:20", yesterday)

        val statistics = openStatistics()
        val daily = tab<DailyStatisticsFragment>(statistics)
        // Two of the three people punched (userId and han), so the label reads "2/3".
        waitFor("yesterday's figures") { text(daily, R.id.tvProgress) == "2/3" }
        // The ring holds the attended share as a whole percentage, truncated: 2/3 is 66.67, shown
        // as 66.
        assertEquals(66, daily.findViewById<CircularArcProgressView>(R.id.progressView).progress)
        // Each label is the string resource, two tabs, then the count. han's 09:20 punch is the
        // one late, userId's 18:10 punch the one sign-out, and the member who never punched the
        // one absence.
        assertEquals(app.getString(R.string.late) + "\t\t1", text(daily, R.id.tvLate))
        assertEquals(app.getString(R.string.sign_out) + "\t\t1", text(daily, R.id.tvSignOut))
        assertEquals(app.getString(R.string.absence) + "\t\t1", text(daily, R.id.tvUnchecked))

        daily.findViewById<View>(R.id.btnPunchingDetails).performClick()
        val details = open<PunchingDetailsActivity>(nextIntent(statistics))
        waitFor("the people") { rows(details).size == 3 }
        // There is one row per person on the shift. Only the late row carries its punch time; the
        // absent row has no time.
        assertEquals(listOf("Li Lei Acme Normal", "Han Meimei Acme Late 09:20", "Wang Wu Acme Absent"), rows(details))
    }

    @Test
    fun monthlyCountsPeople() {
        // With no date given, the punches fall on today, so they count toward this month.
        at("08:00")
        val han = member("Han Meimei", "13800000001")
        val wang = member("Wang Wu", "13800000002")
        shift("Office", backend.teams.memberIds(companyId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        punchAs(userId, "08:50")
        punchAs(han, "09:10")
        // A field punch at a named place counts as fieldwork, not as normal attendance. The
        // expected vector is normal 1 (08:50), late 1 (09:10), leave early 0, fieldwork 1 (the
        // field punch), absence 0.
        fieldPunchAs(wang, "10:00", "Client HQ")

        val monthly = tab<MonthlyStatisticsFragment>(openStatistics())
        val people = app.getString(R.string.people)
        // Only the late label is polled. Once it matches, the other four labels are read in the
        // same layout.
        waitFor("this month's figures") { text(monthly, R.id.tvLate) == "1$people" }
        assertEquals(listOf("1", "1", "0", "1", "0").map { it + people },
                listOf(R.id.tvNormalAttendance, R.id.tvLate, R.id.tvLeaveEarly, R.id.tvFieldwork, R.id.tvAbsence).map { text(monthly, it) })
    }

    @Test
    fun mineWithTheLateDrillDown() {
        at("08:00")
        // Only the signed-in user is on this shift, so the personal tab counts that user alone.
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        punchAs(userId, "09:10")
        // 09:10 counts as late and 17:00 as leaving early, so the day gives one of each and zero
        // normal attendance.
        punchAs(userId, "17:00")

        val statistics = openStatistics()
        val mine = tab<MyStatisticsFragment>(statistics)
        val times = app.getString(R.string.times)
        waitFor("my figures") { text(mine, R.id.tvLate) == "1$times" }
        assertEquals("1$times", text(mine, R.id.tvLeaveEarly))
        assertEquals("0$times", text(mine, R.id.tvNormalAttendance))

        mine.findViewById<View>(R.id.llLate).performClick()
        val late = open<AttendanceExceptionActivity>(nextIntent(statistics))
        waitFor("the late punches") { rows(late).isNotEmpty() }
        // A late row is the date, two tabs, then the punch time and its status.
        assertEquals(listOf("${LocalDate.now()}\t\t09:10 Late"), rows(late))

        // The fieldwork entry and the assistant button are checked only by the class of the
        // activity they start; neither target is opened.
        mine.findViewById<View>(R.id.llFieldwork).performClick()
        assertEquals(FieldAttendanceRecordActivity::class.java.name, nextIntent(statistics).component!!.className)
        mine.findViewById<View>(R.id.btnAttendanceAssistant).performClick()
        assertEquals(AttendanceRecordActivity::class.java.name, nextIntent(statistics).component!!.className)
    }

    @Test
    fun leavingBeforeThePickedDaysFiguresArrive() {
        // Leaving the statistics right after picking a day doesn't crash the app when that day's figures arrive.
        val crashes = mutableListOf<Throwable>()
        // RxJava sends errors it cannot deliver to this handler instead of the default, which
        // would throw. Collecting them lets the test assert there were none.
        RxJavaPlugins.setErrorHandler { crashes += it }
        try {
            backend.attendance.clock = Clock.systemDefaultZone()
            RouterManager.startAttendanceStatisticsActivity(app)
            // The activity is built here rather than through open, so the test keeps the
            // controller and can drive pause, stop and destroy itself.
            val screen = Robolectric.buildActivity(AttendanceStatisticsActivity::class.java, shadowOf(app).nextStartedActivity).setup()
            val tabs = listOf(tab<DailyStatisticsFragment>(screen.get()), tab<MonthlyStatisticsFragment>(screen.get()), tab<MyStatisticsFragment>(screen.get()))
            // All three tabs must have loaded their first figures before a day is picked, so those
            // loads can't be confused with the picked day's.
            waitFor("the first figures") { tabs.all { text(it, R.id.tvLate).isNotEmpty() } }
            tabs[0].findViewById<View>(R.id.ibData).performClick()
            // Idling the main looper lets the click's posted work run, so the dialog exists before
            // the latest dialog is fetched.
            shadowOf(Looper.getMainLooper()).idle()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // Only one queued main-thread task runs after confirming, so the picked day's figures
            // are still pending when the activity is destroyed on the next line.
            shadowOf(Looper.getMainLooper()).runOneTask()
            screen.pause().stop().destroy()
            // Fifty rounds of 20 ms sleeps and main-looper drains, about a second, give pending
            // results time to arrive after the destroy.
            repeat(50) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // Restoring the plugins puts back the default error handler, so later tests aren't
            // affected by this one's handler.
            RxJavaPlugins.reset()
        }
    }
}
