package com.renvaria.workspace

import android.app.Activity
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.test.AppTest
import com.sankuai.waimai.router.Router
import com.sankuai.waimai.router.common.DefaultRootUriHandler
import com.sankuai.waimai.router.core.UriRequest
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Teams and their members in the stand-in backend, and the app's index opened on them. */
abstract class WorkspaceTest : AppTest() {

    /** A team as the create-team screen makes it: the owner is its manager. */
    fun team(owner: JsonObject, name: String = "Acme"): Long =
        backend.teams.createTeam(owner.get("id").asLong, JsonObject().apply { addProperty("name", name) }).get("id").asLong

    /** A registered user who has joined the team (or only asked to, when pending). */
    fun member(companyId: Long, name: String, mobile: String, pending: Boolean = false): JsonObject {
        val user = backend.accounts.users.insert(JsonObject().apply {
            addProperty("mobile", mobile); addProperty("account", mobile); addProperty("areaCode", "86"); addProperty("name", name)
        })
        val id = user.get("id").asLong
        if (pending) backend.teams.requestToJoin(companyId, id)
        else backend.teams.join(companyId, id, 1, false)
        return user
    }

    /** The session's current team, as the team list stores it. */
    fun enter(companyId: Long?, manager: Boolean = true) {
        BaseParameters.companyId = companyId
        BaseParameters.setManager(manager)
    }

    private lateinit var indexScreen: ActivityController<IndexActivity>

    fun index(): IndexActivity {
        RouterManager.startIndexActivity(app)
        indexScreen = Robolectric.buildActivity(IndexActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        return indexScreen.get()
    }

    /** The index on top again, as when the screen opened from it closes. */
    fun backToIndex() {
        indexScreen.pause().resume()
    }

    inline fun <reified T : Fragment> IndexActivity.tab(): T {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return supportFragmentManager.fragments.first { it is T } as T
    }

    /** The router's requests by path, in place of the registered screens. */
    fun recordRoutes(): MutableList<String> {
        val paths = mutableListOf<String>()
        Router.init(object : DefaultRootUriHandler(app) {
            override fun startUri(request: UriRequest) {
                paths += request.uri.path!!
            }
        })
        return paths
    }

    /** The list's row at the position, scrolled into view. */
    fun RecyclerView.row(position: Int): View {
        scrollToPosition(position)
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun RecyclerView.tap(position: Int) {
        row(position).performClick()
    }

    fun RecyclerView.rowTexts(): List<String> = (0 until adapter!!.itemCount).map { visibleTexts(row(it)).joinToString(" ") }

    fun View.text(id: Int): String = (findViewById<android.widget.TextView>(id)).text.toString()

    /** The first view of the type under this one, in layout order. */
    inline fun <reified T : View> View.first(): T = all().filterIsInstance<T>().first()

    fun View.all(): List<View> = listOf(this) +
        ((this as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    /** Confirms the alert dialog that is open. */
    fun confirm() {
        waitFor("a dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        (ShadowDialog.getLatestDialog() as android.support.v7.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Taps the screen's toolbar text button once the menu shows it. */
    fun Activity.menuButton(text: String) {
        val button = { window.decorView.all().filterIsInstance<android.widget.TextView>().firstOrNull { it.text.toString() == text } }
        waitFor("the $text button") { button() != null }
        button()!!.performClick()
    }
}
