package com.renvaria.workspace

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

    inline fun <reified T : Fragment> IndexActivity.tab(): T = supportFragmentManager.fragments.first { it is T } as T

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

    /** Taps the list's row at the position, once the list has laid it out. */
    fun RecyclerView.tap(position: Int) {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun RecyclerView.rowTexts(): List<String> {
        waitFor("the list's rows") { adapter!!.itemCount == 0 || findViewHolderForAdapterPosition(0) != null }
        return (0 until adapter!!.itemCount).map { visibleTexts(findViewHolderForAdapterPosition(it)?.itemView ?: return@map "").joinToString(" ") }
    }

    fun View.text(id: Int): String = (findViewById<android.widget.TextView>(id)).text.toString()
}
