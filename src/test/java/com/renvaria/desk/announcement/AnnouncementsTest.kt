/*
 * Exercises the announcement list, detail and publish screens against the test backend. Data is
 * seeded with inherited helpers (team, member, announcement), and list contents are compared as
 * joined row texts from rows. The detail test checks the HTML rendering and that reading updates
 * only the reader's recipient record. The publish tests drive BuildAnnouncementActivity through
 * fill, which picks the type and recipients through a dialog and UserMultipleChoiceActivity. They
 * then check the stored proclamation, its recipient records and the feed notice, and finally log
 * in as the recipient to see the list from that side.
 */
package com.renvaria.desk.announcement

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.renvaria.R
import com.renvaria.activity.UserMultipleChoiceActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.desk.report.TeamAppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Announcements: AnnouncementActivity -> AnnouncementDetailActivity, BuildAnnouncementActivity. */
class AnnouncementsTest : TeamAppTest() {

    /**
     * The router records the start, and the activity is then built from that recorded intent.
     */
    private fun openAnnouncements(): AnnouncementActivity {
        RouterManager.startAnnouncementActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun browseAllNoticesAndNewsWithReadLabels() {
        // Here the signed-in user is not a manager; the announcements come from a manager member.
        team(manager = false)
        val boss = member("Han Mei", "13800000009", manager = true)
        // Type "0" is news and "1" a notice, as in fill. The third announcement goes only to its
        // publisher, so the signed-in user's list shows two.
        announcement(boss, "0", "New office", "We moved", listOf(me, boss), readBy = listOf(me))
        announcement(boss, "1", "Holiday", "Closed on Friday", listOf(me, boss))
        announcement(boss, "1", "Managers only", "Budget", listOf(boss))
        val list = openAnnouncements()
        waitFor("all announcements") { rows(list).size == 2 }
        // The row is the title, the read label, the publisher's name, then two more space-free
        // fields. The unread notice, created later, is listed first.
        assertTrue(rows(list)[0], rows(list)[0].matches(Regex("Holiday Unread Han Mei \\S+ \\S+")))
        assertTrue(rows(list)[1], rows(list)[1].startsWith("New office Read Han Mei "))

        // Tab 1 keeps only notices and tab 2 only news, so each filter leaves one row.
        tab(list, 1)
        waitFor("the notices") { rows(list).size == 1 && rows(list)[0].startsWith("Holiday ") }
        tab(list, 2)
        waitFor("the news") { rows(list).size == 1 && rows(list)[0].startsWith("New office ") }
    }

    @Test
    fun readingAnAnnouncementShowsRichTextAndMarksItRead() {
        team(manager = false)
        val boss = member("Han Mei", "13800000009", manager = true)
        // The content is HTML, and the detail screen must render it rather than show the tags.
        val id = announcement(boss, "1", "Holiday", "<p>Closed on <b>Friday</b></p>", listOf(me, boss))
        val list = openAnnouncements()
        waitFor("the announcement") { rows(list).size == 1 }
        list(list).getChildAt(0).performClick()
        val detail = next<AnnouncementDetailActivity>(list)
        val content = detail.findViewById<TextView>(R.id.tvContent)
        waitFor("the content") { content.text.isNotEmpty() }
        // Rendering drops the tags. trim removes whitespace the paragraph adds around the text.
        assertEquals("Closed on Friday", content.text.toString().trim())
        val text = content.text as Spanned
        // single() requires exactly one bold span. Its start and end must enclose exactly
        // "Friday".
        val bold = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals("Friday", text.substring(text.getSpanStart(bold), text.getSpanEnd(bold)))
        assertEquals("Holiday", detail.findViewById<TextView>(R.id.tvAnnouncementTitle).text.toString())
        assertTrue(detail.findViewById<TextView>(R.id.tvName).text.startsWith("Han Mei\t"))
        // The sign field of each recipient record is matched by proclamation id and user id. Only
        // the signed-in user's record becomes 1; the publisher's record stays 0.
        assertEquals("only the reader's copy is read", listOf(1, 0), listOf(me, boss).map { u ->
            backend.announcements.recipients.first { it.get("proclamationId").asLong == id && it.get("userId") == u.get("id") }.get("sign").asInt
        })

        // The list updates its read label only after the detail's result is handed back to it.
        returnResult(list, detail)
        assertTrue(rows(list)[0], rows(list)[0].startsWith("Holiday Read "))
    }

    private fun openBuild(): BuildAnnouncementActivity {
        RouterManager.startBuildAnnouncementActivity(app)
        val build = open<BuildAnnouncementActivity>(shadowOf(app).nextStartedActivity)
        // The form counts as ready once the publisher's name, the signed-in user, has loaded.
        waitFor("the publisher") { build.findViewById<TextView>(R.id.tvUserName).text == "Li Lei" }
        return build
    }

    /** Fills the form: type (0 news, 1 notice), title, content, then the recipients picked. */
    private fun fill(build: BuildAnnouncementActivity, type: Int, title: String, content: String, recipients: List<String>) {
        build.findViewById<View>(R.id.llAnnouncementType).performClick()
        // The type choices live in a RecyclerView inside the most recently shown dialog.
        val types = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recyclerView)
        // The looper is idled so the dialog's list lays out its rows before a row is taken by
        // index.
        shadowOf(build.mainLooper).idle()
        types.getChildAt(type).performClick()
        build.findViewById<EditText>(R.id.etAnnouncementTitle).setText(title)
        build.findViewById<EditText>(R.id.etAnnouncementContent).setText(content)
        // With no recipients, the people list keeps whatever it already holds.
        if (recipients.isEmpty()) return
        val people = build.findViewById<RecyclerView>(R.id.rvCcpeople)
        // The last child of the people list is the "+" that opens the picker, not a person.
        people.getChildAt(people.childCount - 1).performClick()
        val picker = next<UserMultipleChoiceActivity>(build)
        // The picker loads the team asynchronously, so the test waits until the first wanted name
        // is on screen before tapping.
        waitFor("the team's people") { find(picker.window.decorView) { it is TextView && it.text.toString() == recipients[0] } != null }
        recipients.forEach { tapText(picker.findViewById(R.id.recyclerView), it) }
        picker.findViewById<View>(R.id.tvConfirm).performClick()
        // The picked people reach the form only when the picker's result is delivered back to it.
        returnResult(build, picker)
    }

    @Test
    fun publishANoticeToTheChosenRecipients() {
        team()
        val wang = member("Wang Wu", "13800000002")
        member("Zhao Liu", "13800000003")
        val build = openBuild()
        fill(build, 1, "Holiday", "Closed on Friday", listOf("Wang Wu"))
        val chosen = build.findViewById<RecyclerView>(R.id.rvCcpeople)
        // The publisher is added after the chosen recipient. The last child is left out because it
        // is the "+".
        assertEquals("the publisher added", listOf("Wang Wu", "Li Lei"), (0 until chosen.childCount - 1).map { visibleTexts(chosen.getChildAt(it)).joinToString() })
        build.findViewById<Button>(R.id.btnCommit).performClick()
        waitFor("the announcement published") { build.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(build).resultCode)

        val p = backend.announcements.proclamations.all().single()
        assertEquals(listOf("1", "Holiday", "Closed on Friday"), listOf("type", "name", "content").map { p.get(it).asString })
        // There is one recipient record per person, the picked recipient first and then the
        // publisher.
        assertEquals(listOf(wang.id, me.id), backend.announcements.recipients.all().map { it.get("userId").asLong })
        // Only the picked recipient gets a feed notice; the publisher gets none.
        assertEquals("the recipient's notice", listOf(wang.id to 40003L), backend.feed.notices.all().map { it.get("userId").asLong to it.get("typeId").asLong })

        // Wang Wu sees it, unread.
        BaseParameters.token = backend.accounts.login(wang).get("token").asString
        val list = openAnnouncements()
        waitFor("the recipient's list") { rows(list).size == 1 }
        assertTrue(rows(list)[0], rows(list)[0].startsWith("Holiday Unread Li Lei "))
    }

    @Test
    fun publishNeedsTitleAndRecipientsAndAManager() {
        team(manager = false)
        member("Wang Wu", "13800000002")
        val build = openBuild()
        val publish = build.findViewById<Button>(R.id.btnCommit)
        // The title is left empty, so publishing must stay disabled even with content and a
        // recipient.
        fill(build, 0, "", "Content", listOf("Wang Wu"))
        assertFalse("no title", publish.isEnabled)
        build.findViewById<EditText>(R.id.etAnnouncementTitle).setText("News")
        assertTrue(publish.isEnabled)
        val chosen = build.findViewById<RecyclerView>(R.id.rvCcpeople)
        // Each tap removes the current first chosen person, first the picked recipient and then
        // the publisher. The looper is idled between taps so the list re-lays out.
        repeat(2) { chosen.getChildAt(0).findViewById<View>(R.id.ivClose).performClick(); shadowOf(build.mainLooper).idle() }
        assertFalse("no recipients", publish.isEnabled)

        // The form is refilled. The title is already set, and this pass restores the type and a
        // recipient.
        fill(build, 0, "News", "Content", listOf("Wang Wu"))
        publish.performClick()
        // The client enables the button, but the server refuses a non-manager. The screen stays
        // open and nothing is stored.
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Only the team's managers may do this" }
        assertFalse(build.isFinishing)
        assertTrue(backend.announcements.proclamations.all().isEmpty())
    }
}
