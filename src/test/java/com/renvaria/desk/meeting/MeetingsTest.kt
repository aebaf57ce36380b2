/*
 * Drives the meeting screens against an in-process backend taken over from TeamSession. Meetings
 * are seeded with `book`, which calls the backend's routes as a given colleague. The list,
 * details, participants and files screens are then opened through the router and driven by clicks,
 * and the helpers return whichever activity the last click started. The booking test instead fills
 * in CreateMeetingActivity's form and checks the stored meeting, its upload and the notices. Start
 * times come from `tomorrow`, so the seeded meetings fall in the future, or in the past when
 * offset by whole days, whatever the clock says.
 */
package com.renvaria.desk.meeting

import android.Manifest
import backend.MeetingRoutes
import android.app.Activity
import android.content.Intent
import android.os.Environment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.desk.approval.TeamSession
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.util.Calendar

/** Meetings: upcoming and past, details, participants, files, booking one. */
class MeetingsTest : TeamSession() {

    /**
     * Returns a new calendar one day ahead at the given hour, with minutes, seconds and
     * milliseconds zeroed, so two calls with the same hour compare equal; for example,
     * tomorrow(14) is 14,400,000 ms after tomorrow(10).
     */
    private fun tomorrow(hour: Int): Calendar = Calendar.getInstance().apply {
        add(Calendar.DAY_OF_MONTH, 1); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }

    /** A meeting the user books from their app, in the team's first room unless another is given; its id. */
    private fun book(user: JsonObject, title: String, begin: Long, participants: List<JsonObject>, room: Int = 0,
                     loop: Int = 0, files: List<Long> = emptyList()): Long {
        // The room list is requested in the user's session before a room id is read from backend
        // state on the next line.
        call(user, "GET", "meetingRoom/getList?companyId=$company")
        // Filters the backend's rooms to this company and indexes by `room`, so the default 0
        // takes the first. An index past the end throws instead of falling back.
        val roomId = backend.meetings.rooms.find { it.get("companyId").asLong == company }[room].get("id").asLong
        // The end is the start plus 3,600,000 ms, a one-hour meeting. The id is read from
        // data.meeting.id, so a response without that path throws here.
        return call(user, "POST", "meeting", mapOf("companyId" to company, "meetingRoomId" to roomId, "title" to title,
                "content" to "About $title", "beginTime" to begin, "endTime" to begin + 3_600_000, "loopSign" to loop,
                "memberIds" to participants.map { id(it) }, "enclosureIds" to files))
                .getAsJsonObject("data").getAsJsonObject("meeting").get("id").asLong
    }

    private fun openList(): PersonalMeetingListActivity {
        RouterManager.startMeetingActivity(app)
        // nextStartedActivity takes the intent the router just queued, so each call opens a new
        // list screen.
        return open(shadowOf(app).nextStartedActivity)
    }

    /**
     * Reads only the attached children, which are the rows laid out on screen, not every item in
     * the adapter.
     */
    private fun titles(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvTitle).text.toString() }
    }

    /**
     * Reads a TextView by id as a plain string.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun openDetails(title: String): PersonalMeetingDetailsActivity {
        val list = openList()
        // The list loads asynchronously, so the row must be waited for before its position can be
        // used.
        waitFor("the meetings") { titles(list).contains(title) }
        // indexOf takes the first matching title, so this helper relies on titles being unique
        // among the visible rows.
        list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(titles(list).indexOf(title)).performClick()
        return next(list)
    }

    @Test
    fun browseUpcomingAndPast() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        // Includes the current user and starts tomorrow, so it should appear under the first tab.
        book(hm, "Weekly sync", tomorrow(10).timeInMillis, listOf(me))
        // Subtracting 2 × 86,400,000 ms from tomorrow at 10:00 gives yesterday at 10:00, which
        // puts this meeting under the past tab.
        book(hm, "Kick-off", tomorrow(10).timeInMillis - 2 * 86_400_000L, listOf(me))
        // The current user is not invited here, so the exact-list checks below also prove that
        // this meeting is left out.
        book(hm, "Design review", tomorrow(14).timeInMillis, listOf(ww))

        val list = openList()
        // Comparing the whole list checks both the upcoming filter and that only meetings with the
        // current user are shown.
        waitFor("the upcoming meetings") { titles(list) == listOf("Weekly sync") }
        val row = visibleTexts(list.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(0))
        // The row must show the status text, the company's first room and the organizer line.
        assertTrue(row.toString(), row.containsAll(listOf("未开始", "A101", "Han Mei called the meeting")))

        (list.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        // Taps the second tab of the tab layout, then expects only yesterday's meeting.
        waitFor("the past meetings") { titles(list) == listOf("Kick-off") }
        assertTrue(visibleTexts(list).contains("已结束"))
    }

    @Test
    fun detailsAndParticipants() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        // loopSign 2 is expected to show as "Every week" below. The uploaded file's id is attached
        // through enclosureIds.
        book(hm, "Weekly sync", tomorrow(10).timeInMillis, listOf(me, ww), loop = 2, files = listOf(upload(hm, "agenda.txt", "1. budget", 1)))
        val details = openDetails("Weekly sync")

        // All three fields load asynchronously, so they are awaited together. The count of 3 takes
        // in the organizer as well as the two invited members.
        waitFor("the details") {
            text(details, R.id.tvTitle) == "Weekly sync" && text(details, R.id.tvFileNum) == "1" && text(details, R.id.tvParticipantsNum) == "3"
        }
        assertEquals("Every week", text(details, R.id.tvLoop))
        assertEquals("A101", text(details, R.id.tvLocation))
        assertEquals("Content: About Weekly sync", text(details, R.id.tvMeetingContent))
        assertEquals("Han Mei", text(details, R.id.tvName))
        // rows(activity, id) comes from the base class and lists the attachment names of the
        // details screen.
        assertEquals(listOf("agenda.txt"), rows(details, R.id.rvEnclosure))

        details.findViewById<View>(R.id.tvParticipants).performClick()
        val members = next<MeetingMembersActivity>(details)
        // The participants screen lists three names, the organizer included.
        waitFor("the participants") { rows(members) == listOf("Han Mei", "Li Lei", "Wang Wu") }
    }

    @Test
    fun filesDownloadedAndDeletedByTheUploader() {
        val hm = colleague("Han Mei", "13800000001")
        book(hm, "Weekly sync", tomorrow(10).timeInMillis, listOf(me), files = listOf(upload(hm, "agenda.txt", "1. budget", 1)))
        // `mine` keeps the current user's own meeting id for the backend check at the end.
        val mine = book(me, "Retro", tomorrow(15).timeInMillis, listOf(hm), files = listOf(upload(me, "notes.txt", "went well", 1)))

        val details = openDetails("Weekly sync")
        waitFor("the file count") { text(details, R.id.tvFileNum) == "1" }
        details.findViewById<View>(R.id.tvFile).performClick()
        val files = next<MeetingFilesActivity>(details)
        val list = files.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the files") { list.childCount == 1 }
        // The row text starts with the uploader's name and the quoted file name.
        assertTrue(rows(list).single().startsWith("Han Mei uploaded“agenda.txt”"))
        // Keeping the latest dialog before the long-click lets an identity check prove that no
        // delete dialog opened for another person's file.
        val before = ShadowDialog.getLatestDialog()
        list.getChildAt(0).performLongClick()
        assertTrue("no deleting another's file", ShadowDialog.getLatestDialog() === before)

        // Storage permissions are granted first so that the download can write to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        list.getChildAt(0).findViewById<View>(R.id.tvUser).performClick()
        // The download is expected under SampleApp/Download on external storage.
        val saved = File(Environment.getExternalStorageDirectory(), "SampleApp/Download/agenda.txt")
        // Both existence and content are checked, so a partial or empty file fails.
        waitFor("the file downloaded") { saved.isFile && saved.readText() == "1. budget" }

        val retro = openDetails("Retro")
        waitFor("the file count") { text(retro, R.id.tvFileNum) == "1" }
        retro.findViewById<View>(R.id.tvFile).performClick()
        val myFiles = next<MeetingFilesActivity>(retro).findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("my file") { myFiles.childCount == 1 }
        myFiles.getChildAt(0).performLongClick()
        // A new dialog appears for a file the current user uploaded, unlike the earlier case.
        assertNotSame(before, ShadowDialog.getLatestDialog())
        press()
        // Waits until the adapter is empty, then also checks the backend's record of the meeting's
        // files.
        waitFor("the file gone") { myFiles.adapter!!.itemCount == 0 }
        // Queries the backend directly for this meeting's files of type MEETING_FILE.
        assertTrue(backend.meetings.enclosuresOf(mine, MeetingRoutes.MEETING_FILE).size() == 0)
    }

    @Test
    fun bookAMeeting() {
        val hm = colleague("Han Mei", "13800000001")
        val list = openList()
        // A non-null adapter shows that the first load finished before the menu is used.
        waitFor("the empty list") { list.findViewById<RecyclerView>(R.id.recyclerView).adapter != null }
        shadowOf(list).clickMenuItem(R.id.menu_item_add)
        // The request intent is kept so the create screen's result can be passed back to the list
        // at the end.
        val request = nextIntent(list)
        val create = open<CreateMeetingActivity>(request)
        // The form preselects the company's first room.
        waitFor("the first room chosen") { text(create, R.id.tvMeetingLocation) == "A101" }

        create.findViewById<EditText>(R.id.etTitle).setText("Weekly sync")
        create.findViewById<EditText>(R.id.etDescribe).setText("Plans for the week")
        // "Plans for the week" has 18 characters, so the counter reads 18 out of a 200 limit.
        assertEquals("18/200", text(create, R.id.tvCount))
        val start = tomorrow(10)
        create.findViewById<View>(R.id.llStartTime).performClick()
        // Calendar months start at 0, so 1 is added to give the picker a 1-based month.
        pickTime(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), 10, 0)
        create.findViewById<View>(R.id.llEndTime).performClick()
        // An end of 11:30 against a 10:00 start makes 90 minutes, checked against the stored
        // endTime below.
        pickTime(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), 11, 30)
        create.findViewById<View>(R.id.llRepeat).performClick()
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "Every week")
        assertEquals("Every week", text(create, R.id.tvRepeat))

        val people = create.findViewById<RecyclerView>(R.id.rvCcpeople)
        // The last child of the participants list is the tile that opens the chooser.
        people.getChildAt(people.childCount - 1).performClick()
        val pick = nextIntent(create)
        val chooser = open<Activity>(pick)
        waitFor("the team") { find(chooser.window.decorView, "Han Mei") != null }
        tap(chooser.window.decorView, "Han Mei")
        chooser.findViewById<View>(R.id.tvConfirm).performClick()
        // Robolectric does not deliver results between activities on its own, so the chooser's
        // result code and intent are handed to the create screen by hand.
        shadowOf(create).receiveResult(pick, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
        waitFor("the participant") { rows(people).contains("Han Mei") }

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // A mounted external storage state is set alongside the permissions before a file is
        // added.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        create.findViewById<View>(R.id.btnAddFile).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUploadFile).performClick()
        val doc = File(app.filesDir, "plan.txt").apply { writeText("the plan") }
        // Stands in for the file picker by returning the local file's path in the "paths" extra.
        shadowOf(create).receiveResult(nextIntent(create), Activity.RESULT_OK, Intent().putStringArrayListExtra("paths", arrayListOf(doc.path)))
        waitFor("the attachment") { rows(create, R.id.rvFile) == listOf("plan.txt") }

        val button = create.findViewById<Button>(R.id.btnCreate)
        assertTrue(button.isEnabled)
        button.performClick()
        // Finishing the screen is the signal that the booking request completed.
        waitFor("the meeting booked") { create.isFinishing }
        val meeting = backend.meetings.meetings.all().single()
        assertEquals("Weekly sync", meeting.get("title").asString)
        // Both sides are divided by 60,000 so the check compares whole minutes and ignores
        // seconds.
        assertEquals(start.timeInMillis / 60_000, meeting.get("beginTime").asLong / 60_000)
        assertEquals(start.timeInMillis / 60_000 + 90, meeting.get("endTime").asLong / 60_000)
        assertEquals(2, meeting.get("loopSign").asInt)
        // The current user comes first in memberIds, followed by the chosen colleague.
        assertEquals("[${id(me)},${id(hm)}]", meeting.get("memberIds").toString())
        // The single stored upload's keyId must equal the new meeting's id.
        assertEquals(meeting.get("id"), backend.uploads.enclosures.all().single().get("keyId"))
        // Exactly one notice with typeId 110001 is expected for the invited colleague.
        assertEquals(1, backend.feed.notices.find { it.get("userId").asLong == id(hm) && it.get("typeId").asLong == 110001L }.size)

        // Passes the create screen's result code back to the list, which is expected to reload and
        // show the new meeting.
        shadowOf(list).receiveResult(request, shadowOf(create).resultCode, null)
        waitFor("the new meeting listed") { titles(list) == listOf("Weekly sync") }
    }

    @Test
    fun endMustBeAfterStart() {
        // This test opens the create screen straight from the router, without going through the
        // list.
        RouterManager.startCreateMeetingActivity(app)
        val create = open<CreateMeetingActivity>(shadowOf(app).nextStartedActivity)
        val start = tomorrow(10)
        create.findViewById<View>(R.id.llStartTime).performClick()
        pickTime(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), 10, 0)
        create.findViewById<View>(R.id.llEndTime).performClick()
        // Picking 9:00 as the end for a 10:00 start must be rejected.
        pickTime(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH), 9, 0)
        assertEquals(app.getString(R.string.end_time_must_be_greater_than_start_time), ShadowToast.getTextOfLatestToast())
        // The rejected end time is not kept, and the create button stays disabled.
        assertEquals("", text(create, R.id.tvEndTime))
        assertFalse(create.findViewById<Button>(R.id.btnCreate).isEnabled)
    }
}
