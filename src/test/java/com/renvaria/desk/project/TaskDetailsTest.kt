/*
 * Drives the task-details screens of a project through Robolectric against the in-process backend
 * from ProjectSession, checking both what the screens show and what the backend stores. Before
 * every test, apollo() sets up the same fixture: one colleague, Han Mei, one project, Apollo, with
 * her as a member, and its "To do" panel. Most tests seed a task through the backend, open it with
 * openTask, act on views or dialogs, wait for the screen to change, then assert on the stored row
 * from taskRow. Screens started for a result are opened from the recorded intent, and their result
 * is handed back with receiveResult, which must happen before the parent screen is checked.
 */
package com.renvaria.desk.project

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.activity.UserMultipleSelectListActivity
import com.renvaria.desk.task.TaskCommentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.norridor.common.widget.TimeAxisItemDecoration
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

/** Task details: a task of the project Apollo, opened from its card on the board. */
class TaskDetailsTest : ProjectSession() {

    /**
     * Han Mei's contact record as returned by colleague; it serves both as a project member and as
     * the author of calls made in her name.
     */
    lateinit var hm: JsonObject
    /**
     * Ids of the project and its panel, set again before every test.
     */
    var apollo = 0L
    var todo = 0L

    /**
     * Runs before every test, so each test starts with a fresh project that has one member and a
     * panel named "To do".
     */
    @Before
    fun apollo() {
        hm = colleague("Han Mei", "13800000001")
        apollo = project("Apollo", listOf(hm))
        todo = panel(apollo, "To do")
    }

    /** The board of Apollo and the task's details, opened by tapping its card. */
    fun openTask(title: String): Pair<ProjectDetailsActivity, TaskDetailsActivity> {
        // Only the board's first column is searched, so the task must sit there.
        val board = openProject("Apollo")
        tap(column(board(board), 0), title)
        // Handed over as Android hands an intent to another screen: written to a parcel and read back.
        val parcel = android.os.Parcel.obtain()
        nextIntent(board).writeToParcel(parcel, 0)
        // Rewinds the parcel to its start; without this, createFromParcel would read from the end
        // of what was just written.
        parcel.setDataPosition(0)
        val details = open<TaskDetailsActivity>(Intent.CREATOR.createFromParcel(parcel))
        // The screen fills in its details after it opens, so this returns only once tvTitle shows
        // exactly the card's title.
        waitFor("the details of $title") { text(details, R.id.tvTitle) == title }
        return Pair(board, details)
    }

    /**
     * Reads a TextView's text as a plain String; it throws if the screen has no view with that id.
     */
    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Reads the stored task straight from the backend, not through the app; the !! makes a missing
     * task throw here, so the deletion test checks tasks.get itself instead.
     */
    fun taskRow(id: Long) = backend.projects.tasks.get(id)!!

    @Test
    fun viewATask() {
        val id = task(apollo, todo, "Write the plan", assignee = hm)
        // Seeds through the backend a description by the user, one subtask, one comment by Han Mei
        // and one upload.
        call(me, "PUT", "tasks/$id", mapOf("description" to "Two pages"))
        call(me, "POST", "subtask", mapOf("taskId" to id, "title" to "Outline"))
        call(hm, "POST", "taskComments", mapOf("taskId" to id, "content" to "On it"))
        // Links the upload to this task by writing keyId onto the stored enclosure; this is what
        // gives tvFileNum its count of 1.
        backend.uploads.enclosures.get(upload(hm, "plan.txt", "the plan", 3))!!.addProperty("keyId", id)

        val (_, details) = openTask("Write the plan")
        // The counts and the subtasks come in separate replies.
        waitFor("the counts and the subtasks") { text(details, R.id.tvFileNum) == "1" && text(details, R.id.tvDiscussNum) == "1" && rows(details, R.id.rvChildTask).isNotEmpty() }
        assertEquals("Two pages", text(details, R.id.tvTaskDetails))
        assertEquals("Han Mei", text(details, R.id.tvAssignee))
        // There is exactly one subtask row, so its text is the whole row.
        assertEquals(listOf("Outline"), rows(details, R.id.rvChildTask))
        // A freshly made task is not completed, so the box starts unticked.
        assertTrue(!details.findViewById<CheckBox>(R.id.cbComplete).isChecked)
    }

    @Test
    fun openedFromTheDeskWithoutMembersFetchesThem() {
        val id = task(apollo, todo, "Write the plan")
        // Enters from the desk instead of the project board; on this path the details screen has
        // to load the project's members itself before an executor can be picked.
        co.rendara.base.router.RouterManager.startDeskTaskActivity(app)
        val desk = open<Activity>(shadowOf(app).nextStartedActivity)
        waitFor("the desk's card") { find(desk.window.decorView, "Write the plan") != null }
        tap(desk.window.decorView, "Write the plan")
        val details = next<TaskDetailsActivity>(desk)
        waitFor("the details") { text(details, R.id.tvTitle) == "Write the plan" }
        // Reads the private members field by reflection, because nothing on screen shows when the
        // member list has arrived.
        val members = TaskDetailsActivity::class.java.getDeclaredField("members").apply { isAccessible = true }
        waitFor("the project's members fetched") { (members.get(details) as List<*>?)?.isNotEmpty() == true }
        details.findViewById<View>(R.id.llAssignee).performClick()
        // The positive button leads on to the contact picker; the negative button clears the
        // executor instead, as the edit test shows.
        press(DialogInterface.BUTTON_POSITIVE)
        pickContact(details, "Han Mei")
        waitFor("the executor") { text(details, R.id.tvAssignee) == "Han Mei" }
        // The backend now holds Han Mei's id as the task's assigneeId.
        assertEquals(id(hm), taskRow(id).get("assigneeId").asLong)
    }

    @Test
    fun completeAndReopen() {
        val id = task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        val box = details.findViewById<CheckBox>(R.id.cbComplete)
        // Toggles the box with a dispatched touch rather than performClick; the stored status is
        // expected to go to 1 and then back to 0.
        touch(box)
        waitFor("the task completed") { box.isChecked }
        assertEquals(1, taskRow(id).get("status").asInt)
        touch(box)
        waitFor("the task reopened") { !box.isChecked }
        assertEquals(0, taskRow(id).get("status").asInt)
    }

    /**
     * Sends DOWN and then UP at (1, 1) in the view's own coordinates, 50 ms apart; a view treats
     * this pair as a tap because the point lies inside it.
     */
    private fun touch(view: View) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
    }

    /** Types into the edit dialog shown last and confirms. */
    private fun typeAndConfirm(text: String) {
        // Fills the first EditText found in the latest dialog's view tree; the description dialog
        // reaches its field by id instead.
        findType(ShadowDialog.getLatestDialog().window!!.decorView, EditText::class.java)!!.setText(text)
        press()
    }

    @Test
    fun editTitleDescriptionAssigneeAndDeadline() {
        val id = task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        // Each edit goes through the dialog that tapping the field opens, and each result is
        // awaited on screen before the next step, so getLatestDialog always returns the dialog
        // just opened.
        details.findViewById<View>(R.id.tvTitle).performClick()
        typeAndConfirm("Write the budget")
        waitFor("the new title") { text(details, R.id.tvTitle) == "Write the budget" }

        details.findViewById<View>(R.id.tvTaskDetails).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<EditText>(R.id.etContent).setText("Three pages")
            findViewById<View>(R.id.btnSave).performClick()
        }
        waitFor("the description") { text(details, R.id.tvTaskDetails) == "Three pages" }

        details.findViewById<View>(R.id.llAssignee).performClick()
        press(DialogInterface.BUTTON_POSITIVE)
        pickContact(details, "Han Mei")
        waitFor("the executor") { text(details, R.id.tvAssignee) == "Han Mei" }
        assertEquals(id(hm), taskRow(id).get("assigneeId").asLong)

        details.findViewById<View>(R.id.llDeadline).performClick()
        // pickTime is given month 5 and the screen then shows -05-, so its months count from 1.
        pickTime(2030, 5, 1)
        waitFor("the deadline") { text(details, R.id.tvDeadline) == "2030-05-01" }
        // dateDue is stored as epoch milliseconds; formatted in the default time zone, it must
        // fall on the same day the screen shows.
        assertEquals("2030-05-01", SimpleDateFormat("yyyy-MM-dd").format(Date(taskRow(id).get("dateDue").asLong)))

        details.findViewById<View>(R.id.llAssignee).performClick()
        // The negative button clears the executor: the label becomes empty and assigneeId is
        // removed from the row rather than set to some other value.
        press(DialogInterface.BUTTON_NEGATIVE)
        waitFor("no executor") { text(details, R.id.tvAssignee) == "" }
        assertFalse(taskRow(id).has("assigneeId"))
        // The title and description set at the start are still stored after the later edits.
        assertEquals(Pair("Write the budget", "Three pages"), Pair(taskRow(id).get("title").asString, taskRow(id).get("description").asString))
    }

    /** Adds the label "Urgent" in the second colour from the labels screen, which gets it back as AddTagActivity's result. */
    private fun addUrgentLabel(tags: TagListActivity) {
        tags.findViewById<View>(R.id.btnAddTag).performClick()
        // Keeps the request intent so the result can be delivered against it afterwards.
        val addRequest = nextIntent(tags)
        val add = open<AddTagActivity>(addRequest)
        add.findViewById<EditText>(R.id.etTagName).setText("Urgent")
        // Child 1 of the colour list is the second colour, which matches index 1 of
        // tag_color_string_array checked by the caller.
        add.findViewById<RecyclerView>(R.id.rvTag).getChildAt(1).performClick()
        tap(add.window.decorView, app.getString(R.string.confirm))
        // AddTagActivity finishes once the label is saved; only then are its result code and
        // result intent final.
        waitFor("the label made") { add.isFinishing }
        // Hands AddTagActivity's result to the labels screen, as if that screen had returned on
        // its own.
        shadowOf(tags).receiveResult(addRequest, shadowOf(add).resultCode, shadowOf(add).resultIntent)
    }

    @Test
    fun newLabelWithAColourToggledOnTheTask() {
        val id = task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        details.findViewById<View>(R.id.flLabel).performClick()
        val request = nextIntent(details)
        val tags = open<TagListActivity>(request)
        addUrgentLabel(tags)
        val colour = app.resources.getStringArray(R.array.tag_color_string_array)[1]
        // Exactly one label exists in the backend, and its colour string is the second entry of
        // the app's colour array.
        assertEquals(colour, backend.taskDetails.labels.all().single().get("color").asString)

        val list = tags.findViewById<RecyclerView>(R.id.rvTag)
        waitFor("the new label listed") { rows(list) == listOf("Urgent") }
        // Searching for the new label finds it once.
        tags.findViewById<EditText>(R.id.etSearch).setText("Urg")
        waitFor("the label found") { rows(list) == listOf("Urgent") }
        // Tapping the row toggles the label on the task: its checkbox ticks and the stored
        // labelIds gains one entry.
        list.getChildAt(0).performClick()
        waitFor("the label on the task") { list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).isChecked }
        assertEquals(1, taskRow(id).getAsJsonArray("labelIds").size())
        // Once the labels screen's result reaches the details, a chip reading Urgent appears
        // inside flLabel.
        shadowOf(details).receiveResult(request, shadowOf(tags).resultCode, shadowOf(tags).resultIntent)
        assertTrue(find(details.findViewById(R.id.flLabel), "Urgent") != null)

        details.findViewById<View>(R.id.flLabel).performClick()
        // On reopening the labels screen, the one label is already ticked because it is on the
        // task.
        val again = open<TagListActivity>(nextIntent(details)).findViewById<RecyclerView>(R.id.rvTag)
        waitFor("the label ticked") { again.childCount == 1 && again.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).isChecked }
        // A second tap removes the label, leaving labelIds present but empty.
        again.getChildAt(0).performClick()
        waitFor("the label off the task") { !again.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).isChecked }
        assertEquals(0, taskRow(id).getAsJsonArray("labelIds").size())
    }

    @Test
    fun aLabelAddedDuringASearchStaysListedOnceTheSearchIsCleared() {
        val colour = app.resources.getStringArray(R.array.tag_color_string_array)[1]
        // Seeds a label named Later directly in the backend, so the list already has an entry
        // before the search.
        backend.taskDetails.labels.insert(JsonObject().apply { addProperty("projectId", apollo); addProperty("name", "Later"); addProperty("color", colour) })
        task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        details.findViewById<View>(R.id.flLabel).performClick()
        val tags = open<TagListActivity>(nextIntent(details))
        val list = tags.findViewById<RecyclerView>(R.id.rvTag)
        waitFor("the labels listed") { rows(list) == listOf("Later") }
        // "Ur" filters out Later, so while this search is active only the new label is listed.
        tags.findViewById<EditText>(R.id.etSearch).setText("Ur")
        addUrgentLabel(tags)
        waitFor("the new label listed") { rows(list) == listOf("Urgent") }
        // With the search cleared, the new label is listed with the others.
        tags.findViewById<EditText>(R.id.etSearch).setText("")
        // The new label is listed above the older one.
        waitFor("all the labels listed") { rows(list) == listOf("Urgent", "Later") }
    }

    @Test
    fun subtasksAddedTickedEditedAndDeleted() {
        val id = task(apollo, todo, "Write the plan")
        val (_, details) = openTask("Write the plan")
        val input = details.findViewById<EditText>(R.id.etAddChildTask)
        val list = details.findViewById<RecyclerView>(R.id.rvChildTask)
        for (title in listOf("Outline", "Draft")) {
            input.setText(title)
            // IME_ACTION_DONE on the input submits a subtask; each one is awaited at the top of
            // the list before the next is typed.
            input.onEditorAction(EditorInfo.IME_ACTION_DONE)
            waitFor("the subtask $title") { rows(list).firstOrNull() == title }
        }
        // The newest subtask is listed first, so Draft comes before Outline.
        assertEquals(listOf("Draft", "Outline"), rows(list))

        // Ticking Draft moves it below the open subtask and stores it with status 1.
        list.getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        waitFor("the done subtask last") { rows(list) == listOf("Outline", "Draft") }
        assertTrue(list.getChildAt(1).findViewById<CheckBox>(R.id.checkbox).isChecked)
        val subtasks = backend.taskDetails.subtasks
        // In the backend's order, Outline is still open (0) and Draft is done (1).
        assertEquals(listOf(0, 1), subtasks.all().map { it.get("status").asInt })

        // Row 0 is now Outline, which opens its own screen for a result.
        list.getChildAt(0).performClick()
        val request = nextIntent(details)
        val child = open<ChildTaskActivity>(request)
        child.findViewById<View>(R.id.tvTitle).performClick()
        typeAndConfirm("Outline v2")
        waitFor("the subtask's title") { text(child, R.id.tvTitle) == "Outline v2" }
        child.findViewById<View>(R.id.tvAssignee).performClick()
        pickContact(child, "Han Mei")
        waitFor("the subtask's executor") { text(child, R.id.tvAssignee) == "Han Mei" }
        child.findViewById<View>(R.id.tvDeadline).performClick()
        pickTime(2030, 6, 1)
        waitFor("the subtask's deadline") { text(child, R.id.tvDeadline) == "2030-06-01" }
        child.findViewById<View>(R.id.cbComplete).performClick()
        waitFor("the subtask done") { child.findViewById<CheckBox>(R.id.cbComplete).isChecked }
        // first() is Outline, the same row as in the earlier status check.
        val outline = subtasks.all().first()
        assertEquals(listOf("Outline v2", id(hm), 1), listOf(outline.get("title").asString, outline.get("assigneeId").asLong, outline.get("status").asInt))
        // The list shows the new title only after the subtask screen's result reaches the details.
        shadowOf(details).receiveResult(request, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        waitFor("the edited subtask") { rows(list) == listOf("Outline v2", "Draft") }

        list.getChildAt(1).performClick()
        val deleteRequest = nextIntent(details)
        val draft = open<ChildTaskActivity>(deleteRequest)
        // Delete followed by its confirmation closes the subtask screen, and its result makes the
        // details drop the row.
        tap(draft.window.decorView, app.getString(R.string.delete))
        press()
        waitFor("the subtask deleted") { draft.isFinishing }
        shadowOf(details).receiveResult(deleteRequest, shadowOf(draft).resultCode, shadowOf(draft).resultIntent)
        waitFor("the list without it") { rows(list) == listOf("Outline v2") }
        assertEquals(1, subtasks.all().size)
        // The parent's counters follow the change: one subtask is left, and it is done.
        assertEquals(Pair(1, 1), Pair(taskRow(id).get("subtaskNum").asInt, taskRow(id).get("subtaskCompleteNum").asInt))
    }

    @Test
    fun moreSettingsThenDeleteTheTask() {
        // A second task stays on the board, to show that only the deleted task disappears from it.
        task(apollo, todo, "Book the room")
        val id = task(apollo, todo, "Write the plan")
        val (board, details) = openTask("Write the plan")
        details.findViewById<View>(R.id.tvTitle).performClick()
        typeAndConfirm("Write the budget")
        waitFor("the new title") { text(details, R.id.tvTitle) == "Write the budget" }
        tap(details.window.decorView, app.getString(R.string.more))
        val settingsRequest = nextIntent(details)
        val settings = open<TaskMoreSettingsActivity>(settingsRequest)
        // The signed-in user, Li Lei, is already listed as the only participant.
        assertEquals("Li Lei", text(settings, R.id.tvParticipants))

        settings.findViewById<View>(R.id.llParticipants).performClick()
        val pickRequest = nextIntent(settings)
        val picker = open<UserMultipleSelectListActivity>(pickRequest)
        tap(picker.window.decorView, "Han Mei")
        tap(picker.window.decorView, app.getString(R.string.confirm))
        shadowOf(settings).receiveResult(pickRequest, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // The names are joined with "、" and the signed-in user comes first, yet participantIds
        // stores only Han Mei's id.
        waitFor("the participants") { text(settings, R.id.tvParticipants) == "Li Lei、Han Mei" }
        assertEquals("[${id(hm)}]", taskRow(id).get("participantIds").toString())

        settings.findViewById<View>(R.id.llPriorityItem).performClick()
        // The priority options are tapped by their star text; three stars stores priority 3 and
        // turns the third star icon to the yellow drawable.
        tap(ShadowDialog.getLatestDialog().window!!.decorView, "★★★")
        waitFor("three stars") { shadowOf(settings.findViewById<ImageView>(R.id.ivStar3).drawable).createdFromResId == R.drawable.ic_star_yellow }
        assertEquals(3, taskRow(id).get("priority").asInt)

        settings.findViewById<View>(R.id.llRemindTime).performClick()
        ShadowDialog.getLatestDialog().run {
            // The reminder choices appear only after a wait; the user-defined choice leads on to a
            // date and time picker.
            waitFor("the choices") { find(window!!.decorView, app.getString(R.string.user_defined)) != null }
            tap(window!!.decorView, app.getString(R.string.user_defined))
            findViewById<View>(R.id.btnConfirm).performClick()
        }
        // This picker also takes an hour and a minute; the stored remindDate reads back as 09:30
        // in the default zone.
        pickTime(2030, 5, 1, 9, 30)
        waitFor("the reminder") { text(settings, R.id.tvRemindTime).isNotBlank() }
        assertEquals("2030-05-01 09:30", SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(taskRow(id).get("remindDate").asLong)))

        settings.findViewById<View>(R.id.llPeriod).performClick()
        ShadowDialog.getLatestDialog().run {
            findViewById<RadioButton>(R.id.rbWeek).performClick()
            findViewById<View>(R.id.btnConfirm).performClick()
        }
        // The weekly label is the app's own string, and loopModel.type is stored as 2 for it.
        waitFor("weekly") { text(settings, R.id.tvLoop) == "每周" }
        assertEquals(2, taskRow(id).getAsJsonObject("loopModel").get("type").asInt)

        // Deleting asks for confirmation, then closes the settings screen and removes the row from
        // the backend.
        settings.findViewById<View>(R.id.tvDeleteTask).performClick()
        press()
        waitFor("the settings closed") { settings.isFinishing }
        assertNull(backend.projects.tasks.get(id))
        // Passing the settings result to the details closes the details too, and their result in
        // turn drops the card from the board, leaving the other task.
        shadowOf(details).receiveResult(settingsRequest, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        assertTrue(details.isFinishing)
        shadowOf(board).receiveResult(details.intent, shadowOf(details).resultCode, shadowOf(details).resultIntent)
        assertEquals(listOf("Book the room"), titles(column(board(board), 0)))
    }

    /**
     * Uploads a file as the given user and links it to the task through keyId, in the same way
     * viewATask does.
     */
    private fun attach(by: JsonObject, name: String, text: String, taskId: Long) =
        backend.uploads.enclosures.get(upload(by, name, text, 3))!!.addProperty("keyId", taskId)

    /**
     * Collects the file names of the rows currently laid out, from the top; rows off screen are
     * not counted.
     */
    private fun names(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.tvFileName).text.toString() }

    @Test
    fun attachmentsListedDownloadedDeletedAndUploaded() {
        val id = task(apollo, todo, "Write the plan")
        attach(hm, "plan.txt", "the plan", id)
        attach(me, "notes.txt", "my notes", id)
        val (_, details) = openTask("Write the plan")
        waitFor("the file count") { text(details, R.id.tvFileNum) == "2" }
        details.findViewById<View>(R.id.tvFile).performClick()
        val files = next<TaskFileActivity>(details)
        val list = files.findViewById<RecyclerView>(R.id.recyclerView)
        // Newest first: notes.txt, uploaded second, heads the list.
        waitFor("the files, newest first") { names(list) == listOf("notes.txt", "plan.txt") }

        // Storage permissions are granted before the tap, because the download writes to external
        // storage.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        list.getChildAt(1).performClick()
        // The file is expected under SampleApp/Download in external storage, holding the uploaded
        // text.
        val saved = File(Environment.getExternalStorageDirectory(), "SampleApp/Download/plan.txt")
        waitFor("the file downloaded") { saved.isFile && saved.readText() == "the plan" }

        // Deleting goes through the row's more popup and a confirmation; here only the user's own
        // file is deleted.
        list.getChildAt(0).findViewById<View>(R.id.ivFileMore).performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tvDelete).performClick()
        press()
        waitFor("my file deleted") { names(list) == listOf("plan.txt") }

        tap(files.window.decorView, app.getString(R.string.add_attachments))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUploadPhoto).performClick()
        val pick = nextIntent(files)
        // Writes 3000 bytes to sketch.png in app storage; its Uri is then returned as the picked
        // image.
        val picture = File(app.filesDir, "sketch.png").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        shadowOf(files).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        // The upload gets its own limit of 20_000; on screen the new picture is listed below
        // plan.txt.
        waitFor("the picture uploaded", 20_000) { names(list) == listOf("plan.txt", "sketch.png") }
        // The backend lists the task's enclosures with the same third argument used when
        // uploading, newest first, which is the opposite of the screen's order here.
        val stored = backend.meetings.enclosuresOf(id, 3).map { it.asJsonObject.getAsJsonObject("enclosureInfo").get("name").asString }
        assertEquals(listOf("sketch.png", "plan.txt"), stored)
    }

    @Test
    fun commentsSentListedAndOwnDeleted() {
        val id = task(apollo, todo, "Write the plan")
        call(hm, "POST", "taskComments", mapOf("taskId" to id, "content" to "On it"))
        val (_, details) = openTask("Write the plan")
        waitFor("the comment count") { text(details, R.id.tvDiscussNum) == "1" }
        details.findViewById<View>(R.id.tvDiscuss).performClick()
        val comments = next<TaskCommentActivity>(details)
        val list = comments.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the comments") { list.childCount == 1 }
        // A comment row's text begins with the author's name and ends with the content.
        assertTrue(rows(list).single().let { it.startsWith("Han Mei") && it.endsWith("On it") })

        comments.findViewById<EditText>(R.id.etContent).setText("Done by Friday")
        comments.findViewById<View>(R.id.ibSend).performClick()
        waitFor("my comment") { rows(list).size == 2 && rows(list)[1].let { it.startsWith("Li Lei") && it.endsWith("Done by Friday") } }
        // Sending clears the input.
        assertEquals("", comments.findViewById<EditText>(R.id.etContent).text.toString())

        // Keeps the latest dialog so that a long press which opens nothing leaves it unchanged.
        val before = ShadowDialog.getLatestDialog()
        list.getChildAt(0).performLongClick()
        // Long-pressing Han Mei's comment opens no dialog; only the user's own comment offers
        // deleting.
        assertSame("no deleting another's comment", before, ShadowDialog.getLatestDialog())
        list.getChildAt(1).performLongClick()
        press()
        waitFor("my comment deleted") { rows(list).size == 1 }
        // Only Han Mei's comment remains stored.
        assertEquals(listOf("On it"), backend.taskDetails.comments.all().map { it.get("content").asString })
    }

    @Test
    fun activityLogGroupedByDay() {
        val id = task(apollo, todo, "Write the plan")
        // One day in milliseconds earlier; it is written as the task's createDate so that the
        // creation falls on the previous day.
        val yesterday = System.currentTimeMillis() - 86_400_000
        taskRow(id).addProperty("createDate", yesterday)
        call(me, "PUT", "tasks/$id", mapOf("title" to "Write the budget"))
        call(hm, "POST", "taskComments", mapOf("taskId" to id, "content" to "On it"))
        val (_, details) = openTask("Write the budget")
        details.findViewById<View>(R.id.tvTrends).performClick()
        val log = next<TaskDynamicActivity>(details)
        val list = log.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the log") { list.childCount == 3 }
        // Entries run newest first, with their parts separated by two tabs; the creation entry
        // also shows the renamed title.
        assertEquals(listOf("Han Mei\t\tcommented\t\tOn it", "Li Lei\t\trenamed the task\t\tWrite the budget",
            "Li Lei\t\tcreated the task\t\tWrite the budget"), (0 until 3).map { visibleTexts(list.getChildAt(it)).first() })
        // The first item decoration groups the log by day: rows from today get the today string,
        // and older rows get their yyyy-MM-dd date.
        val days = list.getItemDecorationAt(0) as TimeAxisItemDecoration
        val today = app.getString(R.string.today)
        assertEquals(listOf(today, today, SimpleDateFormat("yyyy-MM-dd").format(Date(yesterday))),
            (0 until 3).map { days.groupDecorationCallback.getGroupLabel(it) })
    }

    @Test
    fun aCompletedTaskIsLocked() {
        val id = task(apollo, todo, "Write the plan")
        // This call completes the task in the backend before the screen opens, as the ticked box
        // then shows.
        call(me, "PUT", "tasks/operation/$id", emptyMap<String, Any>())
        val (_, details) = openTask("Write the plan")
        waitFor("the box ticked") { details.findViewById<CheckBox>(R.id.cbComplete).isChecked }
        assertEquals(View.GONE, details.findViewById<View>(R.id.etAddChildTask).visibility)
        val before = ShadowDialog.getLatestDialog()
        // Each editable field answers a tap with the completed toast and opens no dialog.
        for (view in listOf(R.id.tvTitle, R.id.tvTaskDetails, R.id.llAssignee, R.id.llDeadline, R.id.flLabel)) {
            details.findViewById<View>(view).performClick()
            assertEquals(app.getString(R.string.the_task_has_been_completed), ShadowToast.getTextOfLatestToast())
            assertSame(before, ShadowDialog.getLatestDialog())
        }

        tap(details.window.decorView, app.getString(R.string.more))
        val settings = open<TaskMoreSettingsActivity>(nextIntent(details))
        // On the more screen, the arrows and the delete entry are hidden.
        for (view in listOf(R.id.ivParticipantsArr, R.id.ivPriorityArr, R.id.ivRemindTimeArr, R.id.ivPeriodArr, R.id.tvDeleteTask)) {
            assertEquals(View.GONE, settings.findViewById<View>(view).visibility)
        }
        for (row in listOf(R.id.llParticipants, R.id.llPriorityItem, R.id.llRemindTime, R.id.llPeriod)) {
            // performClick returns false, so these rows have no click listener at all.
            assertFalse(settings.findViewById<View>(row).performClick())
        }
        assertSame(before, ShadowDialog.getLatestDialog())
        // No screen, such as the participant picker, was started.
        assertNull(shadowOf(settings).nextStartedActivity)
        // Another member's app is refused the same.
        assertEquals("The task has been completed", call(hm, "PUT", "tasks/$id", mapOf("title" to "Later")).get("message").asString)
        // The refused edit leaves the stored title unchanged.
        assertEquals("Write the plan", taskRow(id).get("title").asString)
    }
}
