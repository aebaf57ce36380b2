/*
 * Drives the Me tab and the screens opened from it: personal data, avatar, notices and the
 * feedback page. openMe returns the activity controller, not just the activity, so a test can take
 * the index screen through its lifecycle again and make it reload. Screens started for a result
 * are built from the recorded intent, and their result is passed back with receiveResult. The two
 * top-level helpers search a view tree: find matches a view type, and clickText matches a shown
 * text, then clicks the nearest clickable ancestor.
 */
package com.renvaria.mine

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.activity.LongEditTextActivity
import com.renvaria.test.AppTest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.util.Calendar

class MineTest : AppTest() {

    /** The index screen as the router opens it, on the Me tab. */
    private fun openMe(): ActivityController<IndexActivity> {
        RouterManager.startIndexActivity(app)
        // setup runs the activity through create, start and resume, using the intent the router
        // recorded.
        val index = Robolectric.buildActivity(IndexActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        index.get().findViewById<View>(R.id.navigation_me).performClick()
        // The setting view only exists once the Me tab's content is attached, so waiting for it
        // shows the tab has switched.
        waitFor("the Me tab") { index.get().findViewById<View>(R.id.tvSetting) != null }
        return index
    }

    /**
     * Reads the user's backend row at call time, so it reflects edits the screens have already
     * sent.
     */
    private fun userRow(id: Long) = backend.accounts.users.get(id)

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun meTabShowsMyHeaderAndUnreadNotices() {
        val me = signIn(name = "Li Lei").get("id").asLong
        repeat(3) { backend.feed.notice(me, 60003, null, JsonObject()) }
        // One of the three notices is marked looked, so the badge should read 2.
        backend.feed.notices.first { true }.addProperty("looked", true)

        val index = openMe().get()
        waitFor("my header") { text(index, R.id.tvUserName) == "Li Lei" && text(index, R.id.tvNoticeCount) == "2" }
    }

    @Test
    fun editPersonalData() {
        val me = signIn(name = "Li Lei").get("id").asLong
        val index = openMe().get()
        waitFor("my header") { text(index, R.id.tvUserName) == "Li Lei" }
        index.findViewById<View>(R.id.rlUserInfo).performClick()
        val personal = next<PersonalDataActivity>(index)
        waitFor("the personal data") { text(personal, R.id.tvUserName) == "Li Lei" }

        // The done action on the name field is what saves it. The test then waits on the backend
        // row rather than on the screen.
        personal.findViewById<EditText>(R.id.tvUserName).apply { setText("Han Meimei"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        waitFor("the new name") { userRow(me).get("name").asString == "Han Meimei" }

        personal.findViewById<View>(R.id.llSex).performClick()
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, personal.getString(R.string.female))
        waitFor("the sex") { text(personal, R.id.tvSex) == personal.getString(R.string.female) }

        personal.findViewById<View>(R.id.llBirthday).performClick()
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // Calendar.MAY is zero-based (4), and the screen shows the date as 1990-05-01.
        find(picker.window!!.decorView, DatePicker::class.java)!!.updateDate(1990, Calendar.MAY, 1)
        picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the birthday") { text(personal, R.id.tvBirthday) == "1990-05-01" }

        personal.findViewById<View>(R.id.llPersonalProfile).performClick()
        val request = shadowOf(personal).nextStartedActivityForResult.intent
        val editor = open<LongEditTextActivity>(request)
        editor.findViewById<EditText>(R.id.etContent).setText("Likes hiking")
        // The editor's save button is only available once saveBtn has been set, so the test waits
        // for it.
        waitFor("the save button") { editor.saveBtn != null }
        editor.saveBtn!!.performClick()
        // The editor's result is returned by hand; the personal screen shows the profile only
        // after receiving it.
        shadowOf(personal).receiveResult(request, shadowOf(editor).resultCode, shadowOf(editor).resultIntent)
        waitFor("the profile") { text(personal, R.id.tvPersonalProfile) == "Likes hiking" }

        val user = userRow(me)
        // Choosing the female entry is stored as sex 2.
        assertEquals(2, user.get("sex").asInt)
        assertEquals("Likes hiking", user.get("description").asString)
        // The birthdate is stored in milliseconds and read back in the default time zone, matching
        // how the picker's date is checked.
        val birthday = Calendar.getInstance().apply { timeInMillis = user.get("birthdate").asLong }
        assertEquals(listOf(1990, Calendar.MAY, 1), listOf(birthday.get(Calendar.YEAR), birthday.get(Calendar.MONTH), birthday.get(Calendar.DAY_OF_MONTH)))
        // Back on the Me tab, the header is loaded again (the screen answered RESULT_OK).
        shadowOf(index).receiveResult(Intent(index, PersonalDataActivity::class.java), shadowOf(personal).resultCode, shadowOf(personal).resultIntent)
        // The index screen reloads its header once it receives RESULT_OK from the personal data
        // screen, which is handed back just above.
        waitFor("the new name on the Me tab") { text(index, R.id.tvUserName) == "Han Meimei" }
    }

    @Test
    fun blankNameIsRefused() {
        val me = signIn(name = "Li Lei").get("id").asLong
        // The personal data screen is opened directly, without the index screen.
        val personal = open<PersonalDataActivity>(Intent(app, PersonalDataActivity::class.java))
        waitFor("the personal data") { text(personal, R.id.tvUserName) == "Li Lei" }
        // A name of only spaces is refused: a toast is shown right away and the backend keeps the
        // old name.
        personal.findViewById<EditText>(R.id.tvUserName).apply { setText("  "); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        assertEquals(personal.getString(R.string.please_enter_name), org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        assertEquals("Li Lei", userRow(me).get("name").asString)
    }

    @Test
    fun changeAvatarFromTheAlbum() {
        val me = signIn().get("id").asLong
        val personal = open<PersonalDataActivity>(Intent(app, PersonalDataActivity::class.java))
        // The test expects the name that signIn gives by default.
        waitFor("the personal data") { text(personal, R.id.tvUserName) == "Li Lei" }
        personal.findViewById<View>(R.id.llAvatar).performClick()
        val avatarRequest = shadowOf(personal).nextStartedActivityForResult.intent
        val avatar = open<AvatarActivity>(avatarRequest)

        // The more menu item opens a dialog that includes the album choice.
        shadowOf(avatar).clickMenuItem(R.id.menu_item_more)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, avatar.getString(R.string.choose_from_album))
        val pick = shadowOf(avatar).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_PICK, pick.action)
        // The album hands back a picture file.
        val picture = File(app.filesDir, "me.png").apply { writeBytes(ByteArray(3000) { (it * 7).toByte() }) }
        // The album's answer is a file URI pointing at the bytes written just above.
        shadowOf(avatar).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        // The longer timeout covers the upload. A RESULT_OK result is the sign the avatar was
        // saved.
        waitFor("the new avatar", 20_000) { shadowOf(avatar).resultCode == Activity.RESULT_OK }
        val url = userRow(me).get("avatar").asString
        assertEquals(url, AvatarActivity.getUrl(shadowOf(avatar).resultIntent))
        // Upload URLs are the backend's base URL plus files/ plus a key. The key picks out the
        // stored upload, whose bytes must equal the picture's bytes.
        assertTrue(url, url.startsWith(backend.baseUrl() + "files/"))
        assertArrayEquals(picture.readBytes(), backend.uploads.files[url.removePrefix(backend.baseUrl() + "files/")]!!.bytes)
    }

    @Test
    fun readNoticesOneAndAll() {
        val me = signIn().get("id").asLong
        val other = backend.accounts.users.insert(JsonObject().apply { addProperty("name", "Han Meimei"); addProperty("mobile", "13900000000"); addProperty("areaCode", "86") })
        // Three notices from the other user, each carrying a company name that the rows should
        // show.
        repeat(3) { backend.feed.notice(me, 60001, other.get("id").asLong, JsonObject().apply { add("company", JsonObject().apply { addProperty("name", "Acme") }) }) }
        val indexController = openMe()
        val index = indexController.get()
        waitFor("the badge") { text(index, R.id.tvNoticeCount) == "3" }
        index.findViewById<View>(R.id.llNotice).performClick()
        val notices = next<NoticeActivity>(index)
        val list = notices.findViewById<RecyclerView>(R.id.recyclerView)
        // Requiring both the item count and the child count to be 3 makes sure every row is laid
        // out before its texts are read.
        waitFor("the notices") { list.adapter!!.itemCount == 3 && list.childCount == 3 }
        assertTrue(visibleTexts(list).any { it.contains("Han Meimei") && it.contains("Acme") })

        list.getChildAt(0).performClick()
        // Tapping a row marks exactly that one notice looked in the backend.
        waitFor("one notice read") { backend.feed.notices.find { it.get("looked").asBoolean }.size == 1 }
        waitFor("the row shown read") { visibleTexts(list.getChildAt(0)).contains(notices.getString(R.string.read)) }

        clickText(notices.window.decorView, notices.getString(R.string.unread_notice))
        // The unread tab lists the two notices left unread.
        waitFor("the unread tab") { list.adapter!!.itemCount == 2 }

        clickText(notices.window.decorView, notices.getString(R.string.mark_all_as_read))
        waitFor("all read") { backend.feed.notices.all().all { it.get("looked").asBoolean } }
        waitFor("the rows shown read") { visibleTexts(list).none { it == notices.getString(R.string.unread) } }

        // Back on the Me tab, the badge follows.
        indexController.pause().stop().restart().start().resume()
        // With every notice read, the badge text is empty rather than 0. The lifecycle pass above
        // is what makes the tab reload.
        waitFor("no badge") { text(index, R.id.tvNoticeCount).isEmpty() }
    }

    @Test
    fun feedbackOpensItsPage() {
        signIn()
        val index = openMe().get()
        index.findViewById<View>(R.id.tvFeedback).performClick()
        val web = next<Activity>(index)
        // The web screen's last loaded URL is read from its WebView shadow and checked against the
        // expected page prefix.
        val loaded = shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(loaded, loaded.startsWith("http://p.qiao.baidu.com/cps/chat?"))
    }
}

/** The first view of the type under root. */
fun <T : View> find(root: View, type: Class<T>): T? = when {
    // Checks root itself first, then its children depth first in order. Unlike clickText, it also
    // matches hidden views, and it returns null when nothing matches.
    type.isInstance(root) -> type.cast(root)
    root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), type) }.firstOrNull()
    else -> null
}

/** Clicks the shown view with the text (a row, a tab, a toolbar button). */
fun clickText(root: View, text: String) {
    // Any view not VISIBLE is skipped along with its whole subtree, so text inside a hidden tab or
    // row is never matched.
    fun search(view: View): View? = when {
        view.visibility != View.VISIBLE -> null
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { search(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }
    // A missing text fails the test with an AssertionError naming the text.
    var view = search(root) ?: throw AssertionError("No \"$text\" shown")
    // Climbs to the nearest ancestor with a click listener. If none is found, it stops at the
    // topmost view, whose parent is not a View, and clicks that.
    while (!view.hasOnClickListeners() && view.parent is View) view = view.parent as View
    view.performClick()
}
