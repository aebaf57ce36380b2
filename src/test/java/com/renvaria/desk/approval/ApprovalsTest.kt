/*
 * Tests the approval screens: the list with its tabs and filter, submitting a request from a
 * template, the details screen, and the approve, reject, retract and forward decisions. Colleagues
 * act directly on the API through the inherited call. The first apply posts a request with every
 * required template field filled with a fixed value, and decide changes its status. UI checks find
 * list rows by their title text. Backend checks read the stored request through the one-argument
 * apply, and the feed notices through noticesOf.
 */
package com.renvaria.desk.approval

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.flyco.tablayout.CommonTabLayout
import com.google.gson.JsonObject
import com.renvaria.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Approvals: the list with its tabs and filter, a request from a template, details, the decisions. */
class ApprovalsTest : TeamSession() {

    private fun template(name: String): JsonObject {
        // The company's templates are requested through the API, and then the backend store is
        // searched. first throws if no template of that company has the name.
        call(me, "GET", "approvalTemplates/company/$company")
        return backend.approvals.templates.first { it.get("companyId").asLong == company && it.get("name").asString == name }
    }

    /** An application the user sends from their app, its required fields filled; its id. */
    private fun apply(user: JsonObject, templateName: String, approvers: List<JsonObject>, cc: List<JsonObject> = emptyList(),
                      enclosures: List<Long> = emptyList()): Long {
        val template = template(templateName)
        // Only fields flagged as required ("1") get a value; optional fields are left out of the
        // request.
        val forms = template.getAsJsonArray("approvalTemplateFormSet").map { it.asJsonObject }
                .filter { it.get("requiredField").asString == "1" }
                .map {
                    // Each value depends on the field type. A select gets its first option's
                    // label, which is why the details test shows that option. The field named 开始时间
                    // gets 09:00, and any other datetime gets 18:00 the same day. A date is
                    // 2030-06-03, a number "8", and anything else "Printer".
                    mapOf("formId" to it.get("id").asLong, "value" to when (it.get("fieldType").asString) {
                        "select" -> it.getAsJsonArray("approvalTemplateFormTypeSet")[0].asJsonObject.get("label").asString
                        "datetime" -> if (it.get("fieldName").asString == "开始时间") "2030-06-03 09:00" else "2030-06-03 18:00"
                        "date" -> "2030-06-03"
                        "number" -> "8"
                        else -> "Printer"
                    })
                }
        // The content is "<template> of <user name>". Approver and copy ids are sent as strings.
        // The new id is read from data.applyId, so this throws if the response has no data object.
        return call(user, "POST", "approvalUserApplys", mapOf("content" to "$templateName of ${user.get("name").asString}", "forms" to forms,
                "templateId" to template.get("id").asLong, "approverUserIds" to approvers.map { id(it).toString() },
                "copyUserIds" to cc.map { id(it).toString() }, "enclosureIds" to enclosures))
                .getAsJsonObject("data").get("applyId").asLong
    }

    /**
     * The status code is passed through unchanged. The tests use 5, which the list then shows as
     * approved, and 2.
     */
    private fun decide(user: JsonObject, applyId: Long, status: Int) =
            call(user, "PUT", "approvalUserApplys/$applyId", mapOf("status" to status))

    private fun openList(): ApprovalListActivity {
        RouterManager.startApprovalListActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun list(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recyclerView)

    /**
     * A RecyclerView's children are only the rows laid out, so this reads the visible titles, not
     * every item in the adapter.
     */
    private fun titles(activity: Activity) = list(activity).let { l ->
        (0 until l.childCount).map { l.getChildAt(it).findViewById<TextView>(R.id.tvApplicationTitle).text.toString() }
    }

    /**
     * This throws if no visible row has exactly that title.
     */
    private fun row(activity: Activity, title: String) = list(activity).let { l ->
        (0 until l.childCount).map { l.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvApplicationTitle).text.toString() == title }
    }

    /**
     * The tab views are taken as children of the tab layout's first child, and index selects among
     * them.
     */
    private fun tab(activity: Activity, index: Int) {
        (activity.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(index).performClick()
    }

    /**
     * This overload takes only an id and returns the stored request, unlike the apply above, which
     * creates one.
     */
    private fun apply(applyId: Long) = backend.approvals.applies.get(applyId)

    /**
     * This matches notices on both the user's id and the notice type id.
     */
    private fun noticesOf(user: JsonObject, typeId: Long) = backend.feed.notices.find { it.get("userId").asLong == id(user) && it.get("typeId").asLong == typeId }

    @Test
    fun browseWithTabsAndFilter() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        // Three requests involve the signed-in user: one to approve, one the user's own that hm
        // has set to 5, and one where the user is in copy.
        apply(hm, "请假", listOf(me))
        decide(hm, apply(me, "通用审批", listOf(hm)), 5)
        apply(ww, "报销", listOf(hm), cc = listOf(me))

        val list = openList()
        waitFor("everything I take part in") { titles(list).size == 3 }
        // The rows appear in reverse order of creation.
        assertEquals(listOf("Wang Wu: 报销", "Li Lei: 通用审批", "Han Mei: 请假"), titles(list))
        // The action group shows on a row that waits on the signed-in user's decision.
        assertEquals(View.VISIBLE, row(list, "Han Mei: 请假").findViewById<View>(R.id.approvalGroup).visibility)
        val mine = row(list, "Li Lei: 通用审批")
        assertEquals("Approved", mine.findViewById<TextView>(R.id.tvSmallStatus).text.toString())
        // A decided request can no longer be retracted.
        assertFalse(mine.findViewById<View>(R.id.tvRetract).isEnabled)
        assertEquals("In progress", row(list, "Wang Wu: 报销").findViewById<TextView>(R.id.tvStatus).text.toString())

        // Tab 1 lists requests to approve, tab 2 the user's own, and tab 3 those copied to the
        // user.
        tab(list, 1)
        waitFor("to approve") { titles(list) == listOf("Han Mei: 请假") }
        tab(list, 2)
        waitFor("mine") { titles(list) == listOf("Li Lei: 通用审批") }
        tab(list, 3)
        waitFor("cc to me") { titles(list) == listOf("Wang Wu: 报销") }

        tab(list, 0)
        waitFor("all") { titles(list).size == 3 }
        // The options item opens a popup filter. "Processed" keeps only the decided request, and
        // "waiting" keeps the two still in progress.
        list.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item_options).actionView.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<RadioButton>(R.id.tvProcessed).performClick()
        waitFor("the processed ones") { titles(list) == listOf("Li Lei: 通用审批") }
        list.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item_options).actionView.performClick()
        shadowOf(app).latestPopupWindow.contentView.findViewById<RadioButton>(R.id.tvWaitingForProcessing).performClick()
        waitFor("the waiting ones") { titles(list) == listOf("Wang Wu: 报销", "Han Mei: 请假") }
    }

    @Test
    fun submitLeaveFromTemplate() {
        // hm is a manager; below, the form lists hm among its copy people before anyone is picked.
        val hm = colleague("Han Mei", "13800000001", manager = true)
        colleague("Wang Wu", "13800000002")
        val list = openList()
        shadowOf(list).clickMenuItem(R.id.menu_item_add)
        val types = next<ApprovalTypeActivity>(list)
        // The template list loads asynchronously; this template has four fields on the form.
        waitFor("the templates") { rows(types) == listOf("请假", "报销", "通用审批") }
        list(types).getChildAt(0).performClick()
        val form = next<ApplicationDetailsActivity>(types)

        val fields = form.findViewById<LinearLayout>(R.id.llContainer)
        assertEquals(4, fields.childCount)
        fields.getChildAt(0).performClick()
        // Option index 1 is chosen for the select field. The stored forms below show which label
        // that is.
        pickOption(1)
        fields.getChildAt(1).performClick()
        pickTime(2030, 6, 3, 9, 0)
        fields.getChildAt(2).performClick()
        pickTime(2030, 6, 4, 18, 0)
        val hours = form.findViewById<TextView>(R.id.tvDurtion)
        // From 2030-06-03 09:00 to 2030-06-04 18:00 the form derives 16.00 working hours, that is
        // 8 for each of the two days.
        waitFor("the leave's working hours") { hours.text.toString() == "16.00" }
        form.findViewById<EditText>(R.id.etApplicationContent).setText("Family matters")
        // The filter drops the empty text of the trailing "+" row.
        assertEquals(listOf("Han Mei"), rows(form, R.id.rvCcpeople).filter { it.isNotEmpty() })

        val commit = form.findViewById<Button>(R.id.btnCommit)
        assertFalse("no approver yet", commit.isEnabled)
        plus(form.findViewById(R.id.rvApprover)).performClick()
        pickContact(form, "Wang Wu")
        assertTrue(commit.isEnabled)

        form.findViewById<View>(R.id.btnAddFile).performClick()
        // The album choice starts a picker. The test answers its intent with a file URI, as a
        // gallery would.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvOpenAlbum).performClick()
        val photo = File(app.cacheDir, "receipt.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        shadowOf(form).receiveResult(nextIntent(form), Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("the attachment") { rows(form, R.id.rvFile) == listOf("receipt.png") }

        commit.performClick()
        waitFor("the request sent") { form.isFinishing }
        // Submitting also closes the template chooser, not only the form.
        assertTrue(types.isFinishing)
        val sent = backend.approvals.applies.all().single()
        assertEquals("Family matters", sent.get("content").asString)
        // The stored values follow field order: the chosen option, start, end, then the derived
        // hours.
        assertEquals(listOf("事假", "2030-06-03 09:00", "2030-06-04 18:00", "16.00"), sent.getAsJsonArray("forms").map { it.asJsonObject.get("value").asString })
        assertEquals("[${id(colleagueNamed("Wang Wu"))}]", sent.get("approverUserIds").toString())
        assertEquals("[${id(hm)}]", sent.get("copyUserIds").toString())
        // The uploaded attachment is tied to the new request through its keyId.
        assertEquals(sent.get("id"), backend.uploads.enclosures.all().single().get("keyId"))
        assertEquals(1, noticesOf(colleagueNamed("Wang Wu"), 30002).size)

        // After submitting, the list switches to tab 2, the user's own requests, and reloads it.
        assertEquals(2, list.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab)
        waitFor("mine, with the new one") { titles(list) == listOf("Li Lei: 请假") }
    }

    /**
     * This looks up a stored user by display name; first throws if there is none.
     */
    private fun colleagueNamed(name: String) = backend.accounts.users.first { it.get("name").asString == name }!!

    private fun openDetails(title: String): Pair<ApprovalListActivity, ApprovalDetailsActivity> {
        val list = openList()
        waitFor("the list") { titles(list).contains(title) }
        row(list, title).performClick()
        // The details activity started by the row tap is returned together with the list.
        return list to next(list)
    }

    @Test
    fun detailsWithFormStepsAndAttachments() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        // The attachment is uploaded as hm before the request, and its id goes in the enclosure
        // ids.
        val applyId = apply(hm, "请假", listOf(me, ww), enclosures = listOf(upload(hm, "note.txt", "doctor's note", 7)))
        val (_, details) = openDetails("Han Mei: 请假")

        val form = details.findViewById<LinearLayout>(R.id.llForm)
        waitFor("the details") { form.childCount > 0 }
        // The name and template name are shown with nothing between them.
        assertEquals("Han Mei请假", details.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals("In progress", details.findViewById<TextView>(R.id.tvStatus).text.toString())
        val texts = visibleTexts(form)
        // Labels carry a tab, colon and tab suffix. The form values, the content text and the
        // attachment name all appear among the visible texts.
        assertTrue(texts.toString(), texts.containsAll(listOf("请假类型\t:\t", "年假", "开始时间\t:\t", "2030-06-03 09:00", "实际小时\t:\t", "8", "请假 of Han Mei", "note.txt")))
        // Each step row is cut at its first " 20", so what follows it (a year-led date) is left
        // out. The current approver shows "In progress", and the later approver shows only the
        // name.
        assertEquals(listOf("Li Lei In progress", "Wang Wu"), rows(details).map { it.substringBefore(" 20") })

        // Storage permissions are granted so that tapping the attachment can save it to external
        // storage.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        tap(form, "note.txt")
        val saved = File(android.os.Environment.getExternalStorageDirectory(), "SampleApp/Download/note.txt")
        waitFor("the attachment downloaded") { saved.isFile && saved.readText() == "doctor's note" }
        assertEquals(applyId, backend.uploads.enclosures.all().single().get("keyId").asLong)
    }

    @Test
    fun approveFromTheListRejectFromDetails() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        val leave = apply(hm, "请假", listOf(me, ww))
        val list = openList()
        waitFor("the list") { titles(list).size == 1 }
        row(list, "Han Mei: 请假").findViewById<View>(R.id.tvAgree).performClick()
        press()
        // Approving as the first of two approvers moves current to 1, the second approver. The
        // state stays 1 because the request is still in progress.
        waitFor("passed on to the next approver") { apply(leave).get("current").asInt == 1 }
        assertEquals(1, apply(leave).get("state").asInt)
        // The next approver gets a notice.
        assertEquals(1, noticesOf(ww, 30002).size)
        // The screen shows my applications (none) before the test moves on to another tab.
        waitFor("the processed tab") { list.findViewById<CommonTabLayout>(R.id.tabLayout).currentTab == 2 && titles(list).isEmpty() }
        // Now it waits for Wang Wu: "To approve" shows its status, no longer the actions.
        tab(list, 1)
        waitFor("to approve") { titles(list) == listOf("Han Mei: 请假") }
        // The request now waits on ww, so the signed-in user's row shows its status without the
        // approve and reject actions.
        assertEquals(View.GONE, row(list, "Han Mei: 请假").findViewById<View>(R.id.approvalGroup).visibility)
        assertEquals("In progress", row(list, "Han Mei: 请假").findViewById<TextView>(R.id.tvStatus).text.toString())

        val expense = apply(hm, "报销", listOf(me))
        val (_, details) = openDetails("Han Mei: 报销")
        waitFor("the details") { details.findViewById<LinearLayout>(R.id.llForm).childCount > 0 }
        details.findViewById<View>(R.id.tvReject).performClick()
        // Reject starts a reason screen. The test opens it from the started intent and later hands
        // its result back to the details screen by hand.
        val request = nextIntent(details)
        val reason = open<Activity>(request)
        reason.findViewById<EditText>(R.id.etContent).setText("No receipt")
        ((reason.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item).actionView as LinearLayout).getChildAt(0)).performClick()
        shadowOf(details).receiveResult(request, shadowOf(reason).resultCode, shadowOf(reason).resultIntent)
        waitFor("rejected") { details.isFinishing }
        // After a rejection the state is 3, the reason is stored on the request's only step, and
        // the applicant gets a notice.
        assertEquals(3, apply(expense).get("state").asInt)
        assertEquals("No receipt", backend.approvals.steps.find { it.get("applyId").asLong == expense }.single().get("replyContent").asString)
        assertEquals(1, noticesOf(hm, 30001).size)
    }

    @Test
    fun retractMyApplication() {
        val hm = colleague("Han Mei", "13800000001")
        // The signed-in user's own request, still undecided, so it can be retracted.
        val mine = apply(me, "通用审批", listOf(hm))
        val list = openList()
        waitFor("the list") { titles(list).size == 1 }
        val retract = row(list, "Li Lei: 通用审批").findViewById<View>(R.id.tvRetract)
        assertTrue(retract.isEnabled)
        retract.performClick()
        press()
        // Retracting sets the state to 2. The row then shows "Retracted" and disables the retract
        // action.
        waitFor("retracted") { apply(mine).get("state").asInt == 2 }
        waitFor("shown as retracted") { row(list, "Li Lei: 通用审批").findViewById<TextView>(R.id.tvSmallStatus).text.toString() == "Retracted" }
        assertFalse(row(list, "Li Lei: 通用审批").findViewById<View>(R.id.tvRetract).isEnabled)
    }

    @Test
    fun forwardToAnotherApprover() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        val leave = apply(hm, "请假", listOf(me))
        val (_, details) = openDetails("Han Mei: 请假")
        waitFor("the details") { details.findViewById<LinearLayout>(R.id.llForm).childCount > 0 }
        // The forward action opens a contact picker, and picking a person forwards the request and
        // closes details.
        details.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item_retweet).actionView.performClick()
        pickContact(details, "Wang Wu")
        waitFor("forwarded") { details.isFinishing }
        // A forward sets state 4 and replaces the approver list with the new person. It also
        // leaves two steps: flow type 3 for the forwarder and 1 for the new approver.
        assertEquals(4, apply(leave).get("state").asInt)
        assertEquals("[${id(ww)}]", apply(leave).get("approverUserIds").toString())
        assertEquals(listOf(3 to id(me), 1 to id(ww)), backend.approvals.steps.find { it.get("applyId").asLong == leave }
                .map { it.get("flowType").asInt to it.get("userId").asLong })
        assertEquals(1, noticesOf(ww, 30002).size)
        val all = openList()
        waitFor("the list") { titles(all).size == 1 }
        // The request now waits on ww, so the forwarder's row has no action group and reads "In
        // progress".
        assertEquals(View.GONE, row(all, "Han Mei: 请假").findViewById<View>(R.id.approvalGroup).visibility)
        assertEquals("In progress", row(all, "Han Mei: 请假").findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun submitNeedsAnApproverAndAtMost200Characters() {
        colleague("Han Mei", "13800000001")
        RouterManager.startApprovalTypeActivity(app)
        val types = open<ApprovalTypeActivity>(shadowOf(app).nextStartedActivity)
        waitFor("the templates") { list(types).childCount == 3 }
        // The third template has one required text field, the second child of the first form row.
        list(types).getChildAt(2).performClick()
        val form = next<ApplicationDetailsActivity>(types)
        (form.findViewById<LinearLayout>(R.id.llContainer).getChildAt(0) as ViewGroup).getChildAt(1).let { (it as EditText).setText("Printer") }
        val content = form.findViewById<EditText>(R.id.etApplicationContent)
        content.setText("x".repeat(250))
        // The content field keeps at most 200 characters, so 250 typed become 200, and the counter
        // reads 200/200.
        assertEquals(200, content.text.length)
        assertEquals("200/200", form.findViewById<TextView>(R.id.tvCount).text.toString())

        val commit = form.findViewById<Button>(R.id.btnCommit)
        assertFalse("refused without an approver", commit.isEnabled)
        plus(form.findViewById(R.id.rvApprover)).performClick()
        pickContact(form, "Han Mei")
        assertTrue(commit.isEnabled)
        form.findViewById<RecyclerView>(R.id.rvApprover).getChildAt(0).findViewById<View>(R.id.ivClose).performClick()
        // Removing the only approver disables submit again; nothing is sent to the backend at any
        // point.
        assertFalse("refused once the approver is removed", commit.isEnabled)
        assertTrue(backend.approvals.applies.all().isEmpty())
    }

    @Test
    fun onlyTheCurrentApproverDecides() {
        val hm = colleague("Han Mei", "13800000001")
        val ww = colleague("Wang Wu", "13800000002")
        val leave = apply(hm, "请假", listOf(me, ww))
        // The API refuses ww because ww is the second approver and the first has not decided yet.
        assertEquals("Only the current approver may do this", decide(ww, leave, 5).get("message").asString)

        val list = openList()
        waitFor("the list") { titles(list).size == 1 }
        // The applicant sets the status to 2 through the API while the list still shows the old
        // row with its actions.
        decide(hm, leave, 2)
        row(list, "Han Mei: 请假").findViewById<View>(R.id.tvAgree).performClick()
        press()
        waitFor("the refusal shown") { ShadowToast.getTextOfLatestToast() == "This application has already been processed" }
        // Tapping approve on that outdated row shows the server's refusal, and the state stays 2.
        assertEquals(2, apply(leave).get("state").asInt)
    }

    /** The "+" at the end of a people list. */
    private fun plus(people: RecyclerView): View = people.getChildAt(people.childCount - 1)
}
