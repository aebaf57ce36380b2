/*
 * Exercises the work-report screens through Robolectric against the in-process backend from
 * TeamAppTest: browsing the inbox and one's own reports, writing a daily report, opening a single
 * report, and the desk's counters. Tests build a team, departments and members, seed reports
 * through the backend, open the list through RouterManager, and then check both the visible row
 * texts and the backend's mailbox entries. entriesOf turns those entries into a map from recipient
 * name to read flag, which is how the tests check who receives a report and who has read it. Child
 * screens hand their results back through returnResult, which must run before the list is checked
 * again.
 */
package com.renvaria.desk.report

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import backend.ApiError
import co.rendara.base.router.RouterManager
import com.google.gson.JsonArray
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.contacts.ContractsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

/** Work reports: WorkReportActivity -> BuildReportActivity, ReportDetailActivity. */
class ReportsTest : TeamAppTest() {

    /**
     * Gathers the mailbox entries for one report, keyed by the recipient's name with the looked
     * flag as value; associate keeps the last entry when two share a name.
     */
    private fun entriesOf(reportId: Long) = backend.reports.mailbox.find { it.get("reportId").asLong == reportId }
        .associate { backend.accounts.users.get(it.get("userId").asLong).get("name").asString to it.get("looked").asBoolean }

    private fun openReports(): WorkReportActivity {
        // Starts the list through the router and opens whatever activity that call started.
        RouterManager.startWorkReportActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun browseInboxByReadStateAndMyReports() {
        team()
        val sales = department("Sales")
        val zhang = member("Zhang San", "13800000001", departmentId = sales)
        // readBy marks the user's copy as already looked at, which gives one read and one unread
        // report in the inbox.
        report(zhang, sales, "Called ten customers", listOf(me), readBy = listOf(me))
        report(zhang, sales, "Closed the deal", listOf(me))
        // The user's own report goes to Zhang San, so it is missing from the inbox and appears
        // only on tab 1.
        report(me, sales, "Planned the week", listOf(zhang), theme = "week")
        val reports = openReports()
        waitFor("the inbox") { rows(reports).size == 2 }
        // A row reads as author, read state, a token without spaces, content and department; the
        // unread report is listed first.
        assertTrue(rows(reports)[0], rows(reports)[0].matches(Regex("Zhang San Unread \\S+ Closed the deal Sales")))
        assertTrue(rows(reports)[1].startsWith("Zhang San Read "))

        // The options popup filters the inbox: "unread" shows only Closed the deal, and "read"
        // shows only Called ten customers.
        tapMenu(reports, R.id.menu_item_options)
        popupEntry(R.id.tvUnread)
        waitFor("the unread ones") { rows(reports).size == 1 }
        assertTrue(rows(reports)[0].endsWith("Closed the deal Sales"))
        tapMenu(reports, R.id.menu_item_options)
        popupEntry(R.id.tvRead)
        waitFor("the read ones") { rows(reports).size == 1 && rows(reports)[0].endsWith("Called ten customers Sales") }

        tab(reports, 1)
        waitFor("my reports") { rows(reports).size == 1 && rows(reports)[0].startsWith("Li Lei ") }
        assertTrue(rows(reports)[0].endsWith("Planned the week Sales"))
    }

    /** Writes a daily report from the add popup of the list's "my reports" tab: department, cc people (dropping one), content. */
    private fun writeReport(department: String, cc: List<String>, content: String, drop: String? = null): Pair<WorkReportActivity, BuildReportActivity> {
        val reports = openReports()
        tab(reports, 1)
        tapMenu(reports, R.id.menu_item_add)
        // The day-report entry opens the builder, whose texts must include the daily-report
        // heading.
        popupEntry(R.id.tvDayReport)
        val build = next<BuildReportActivity>(reports)
        assertTrue(app.getString(R.string.fill_in_the_daily_report) in visibleTexts(build))

        build.findViewById<android.view.View>(R.id.llChoseReportObject).performClick()
        val structure = next<ReportStructureActivity>(build)
        // The structure screen first shows only the team row; any department other than the team
        // itself is reached by expanding that row.
        waitFor("the team") { rows(structure).size == 1 }
        if (department != "Acme") list(structure).getChildAt(0).performClick()
        // Idling the looper lets the expanded rows be laid out before they are searched.
        shadowOf(structure.mainLooper).idle()
        // Picks the first row starting with the department name; its tvSure confirms the choice.
        val row = list(structure).getChildAt(rows(structure).indexOfFirst { it.startsWith(department) })
        row.findViewById<TextView>(R.id.tvSure).performClick()
        returnResult(build, structure)
        assertEquals(department, build.findViewById<TextView>(R.id.tvName).text.toString())

        val people = build.findViewById<RecyclerView>(R.id.rvCcpeople)
        cc.forEach { name ->
            people.getChildAt(people.childCount - 1).performClick()
            val contacts = next<ContractsActivity>(build)
            waitFor("the contacts") { find(contacts.window.decorView) { it is TextView && it.text.toString() == name } != null }
            tapText(contacts.window.decorView, name)
            returnResult(build, contacts)
        }
        if (drop != null) {
            (0 until people.childCount).map { people.getChildAt(it) }.first { drop in visibleTexts(it) }.findViewById<android.view.View>(R.id.ivClose).performClick()
            shadowOf(build.mainLooper).idle()
        }
        build.findViewById<EditText>(R.id.etReportContent).setText(content)
        // With a department and content filled in, the commit button is enabled.
        assertTrue(build.findViewById<Button>(R.id.btnCommit).isEnabled)
        build.findViewById<Button>(R.id.btnCommit).performClick()
        return reports to build
    }

    @Test
    fun writeReportToDepartmentWithCc() {
        team(manager = false)
        member("Han Mei", "13800000009", manager = true)
        val sales = department("Sales")
        member("Zhang San", "13800000001", manager = true, departmentId = sales)
        member("Wang Wu", "13800000002")
        member("Zhao Liu", "13800000003")
        val (reports, build) = writeReport("Sales", listOf("Wang Wu", "Zhao Liu"), "Visited two customers", drop = "Zhao Liu")
        waitFor("the report sent") { build.isFinishing }
        assertEquals(app.getString(R.string.submitted_successfully), ShadowToast.getTextOfLatestToast())

        val report = backend.reports.reports.all().single()
        assertEquals("day", report.get("theme").asString)
        assertEquals("Visited two customers", report.get("content").asString)
        assertEquals(sales, report.get("departmentId").asLong)
        // Zhao Liu was dropped, so only Zhang San, a manager in Sales, and the remaining cc person
        // get unread entries; Han Mei, a manager outside Sales, gets none.
        assertEquals("the department's executive and the cc person", mapOf("Zhang San" to false, "Wang Wu" to false), entriesOf(report.id))

        returnResult(reports, build)
        waitFor("the report in my reports") { rows(reports).size == 1 }
        assertTrue(rows(reports)[0], rows(reports)[0].matches(Regex("Li Lei \\S+ Visited two customers Sales")))
    }

    @Test
    fun departmentWithoutExecutiveReportsToTheManagers() {
        team(manager = false)
        member("Han Mei", "13800000009", manager = true)
        val support = department("Support")
        member("Zhao Liu", "13800000003", departmentId = support)
        // Support has no manager, so the report goes to Han Mei, the team's manager.
        val (_, build) = writeReport("Support", emptyList(), "Answered the tickets")
        waitFor("the report sent") { build.isFinishing }
        assertEquals(mapOf("Han Mei" to false), entriesOf(backend.reports.reports.all().single().id))
    }

    @Test
    fun managerAloneWithoutCcIsRefused() {
        team()
        department("Sales")
        // With the default team and no cc people, the backend refuses the report.
        val (_, build) = writeReport("Sales", emptyList(), "Nobody to read this")
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Nobody receives this report: add cc people" }
        assertFalse(build.isFinishing)
        // After the refusal, the commit button is enabled again so the user can retry.
        assertTrue("the button is back", build.findViewById<Button>(R.id.btnCommit).isEnabled)
        assertTrue(backend.reports.reports.all().isEmpty())
    }

    @Test
    fun readingAnUnreadReportMarksItRead() {
        team()
        val sales = department("Sales")
        val zhang = member("Zhang San", "13800000001", departmentId = sales)
        val wang = member("Wang Wu", "13800000002")
        val id = report(zhang, sales, "Closed the deal", listOf(me, wang))
        // Writes Wang Wu into ccIds and sets problem directly, so the detail lists him and shows
        // the suggestion text.
        backend.reports.reports.get(id).add("ccIds", JsonArray().apply { add(wang.id) })
        backend.reports.reports.get(id).addProperty("problem", "Prices")
        val reports = openReports()
        waitFor("the inbox") { rows(reports).size == 1 }
        assertTrue(rows(reports)[0].startsWith("Zhang San Unread "))

        list(reports).getChildAt(0).performClick()
        val detail = next<ReportDetailActivity>(reports)
        waitFor("the report") { detail.findViewById<TextView>(R.id.tvReportContent).text.isNotEmpty() }
        val texts = visibleTexts(detail)
        assertTrue(texts.toString(), texts.containsAll(listOf("Zhang San", "Sales", "Closed the deal", app.getString(R.string.questions_and_suggestions_) + "Prices", "Wang Wu")))
        // Opening the detail marks only the reader's entry as looked; Wang Wu's entry stays
        // unread.
        assertEquals("only the reader's copy is read", mapOf("Li Lei" to true, "Wang Wu" to false), entriesOf(id))
        // The detail sets RESULT_OK, after which the list shows the row as read.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).resultCode)

        returnResult(reports, detail)
        waitFor("the row read") { rows(reports).size == 1 && rows(reports)[0].startsWith("Zhang San Read ") }
    }

    /** Zhang San's twelve reports to Li Lei, the list showing its first page. */
    private fun openTwelveReports(): WorkReportActivity {
        team()
        val sales = department("Sales")
        val zhang = member("Zhang San", "13800000001", departmentId = sales)
        // Twelve reports fill a first page of 10 and leave 2 for a second page.
        repeat(12) { report(zhang, sales, "Report ${it + 1}", listOf(me)) }
        val reports = openReports()
        waitFor("the first page") { list(reports).adapter!!.itemCount == 10 }
        return reports
    }

    @Test
    fun readingAfterLoadingMoreShowsTheFirstPageAgain() {
        val reports = openTwelveReports()
        pullUp(reports)
        waitFor("the second page") { list(reports).adapter!!.itemCount == 12 }

        // Scrolling to the top brings the first row, Report 12, back into layout before it is
        // clicked.
        list(reports).scrollToPosition(0)
        shadowOf(reports.mainLooper).idle()
        list(reports).getChildAt(0).performClick()
        val detail = next<ReportDetailActivity>(reports)
        waitFor("the report") { detail.findViewById<TextView>(R.id.tvReportContent).text == "Report 12" }
        returnResult(reports, detail)
        // After the result comes back, the list reloads from its first page, so the count drops
        // back to 10 and the top row shows as read.
        waitFor("the first page again") { list(reports).adapter!!.itemCount == 10 && rows(reports)[0].startsWith("Zhang San Read ") }
    }

    @Test
    fun aPageThatFailedToLoadIsAskedForAgain() {
        val reports = openTwelveReports()

        val asked = AtomicInteger()
        // From here on, every mailbox fetch fails with 500 and is counted.
        backend.route("GET", "workReport/mailbox") { asked.incrementAndGet(); throw ApiError(500, "Busy") }
        pullUp(reports)
        waitFor("the failed page") { ShadowToast.getTextOfLatestToast() == "Busy" }
        // Lets two seconds pass on the main looper before pulling again.
        shadowOf(reports.mainLooper).idleFor(Duration.ofSeconds(2))
        pullUp(reports)
        // A second request shows that the failed page is asked for again rather than skipped.
        waitFor("the page asked for again") { asked.get() == 2 }
    }

    @Test
    fun deskCountsTheUnreadReportsAndAnnouncements() {
        team()
        val sales = department("Sales")
        val zhang = member("Zhang San", "13800000001", departmentId = sales)
        // A and C are unread by the user and B is read, which gives 2; of the announcements, only
        // Holiday is unread by the user.
        report(zhang, sales, "A", listOf(me))
        report(zhang, sales, "B", listOf(me), readBy = listOf(me))
        report(zhang, sales, "C", listOf(me, zhang))
        announcement(zhang, "1", "Holiday", "Closed", listOf(me, zhang))
        announcement(zhang, "0", "News", "Moved", listOf(me), readBy = listOf(me))
        RouterManager.startIndexActivity(app)
        val index = open<IndexActivity>(shadowOf(app).nextStartedActivity)
        // tvReport may be missing until the desk is laid out, hence the ?. call.
        waitFor("the counters") { index.findViewById<TextView>(R.id.tvReport)?.text == "2" }
        assertEquals("1", index.findViewById<TextView>(R.id.tvAnnouncement).text)
    }

    @Test
    fun reportNotSentToYouIsRefused() {
        team()
        val sales = department("Sales")
        val zhang = member("Zhang San", "13800000001", departmentId = sales)
        val id = report(zhang, sales, "Private", listOf(member("Wang Wu", "13800000002")))
        // Opens the detail directly by id, without going through the list.
        val detail = open<ReportDetailActivity>(ReportDetailActivity.initIntent(app, id))
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "This report was not sent to you" }
        // The content stays empty after the refusal.
        assertEquals("", detail.findViewById<TextView>(R.id.tvReportContent).text.toString())
    }
}
