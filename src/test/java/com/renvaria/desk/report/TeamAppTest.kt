package com.renvaria.desk.report

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.test.AppTest
import org.robolectric.Shadows.shadowOf

/** A team in the stand-in backend with the signed-in user in it, as the desk enters it; the steps its screens share. */
abstract class TeamAppTest : AppTest() {

    lateinit var me: JsonObject
    var companyId = 0L

    val JsonObject.id get() = get("id").asLong

    fun team(manager: Boolean = true) {
        me = signIn()
        companyId = backend.teams.companies.insert(JsonObject().apply { addProperty("name", "Acme"); add("ownerId", me.get("id")) }).id
        backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", companyId); addProperty("name", "Acme"); addProperty("parentId", 0) })
        backend.teams.join(companyId, me.id, 1, manager)
        me.addProperty("currentCompany", companyId)
        BaseParameters.companyId = companyId
        BaseParameters.companyName = "Acme"
        BaseParameters.setManager(manager)
    }

    fun department(name: String): Long = backend.teams.departments.insert(JsonObject().apply {
        addProperty("companyId", companyId); addProperty("name", name)
        addProperty("parentId", backend.teams.departments.first { it.get("parentId").asLong == 0L }.id)
    }).id

    /** A member of the team (in the department, a manager when told). */
    fun member(name: String, mobile: String, manager: Boolean = false, departmentId: Long? = null): JsonObject {
        val user = backend.accounts.users.insert(JsonObject().apply {
            addProperty("mobile", mobile); addProperty("account", mobile); addProperty("areaCode", "86"); addProperty("name", name)
        })
        val m = backend.teams.join(companyId, user.id, 1, manager)
        if (departmentId != null) m.addProperty("departmentId", departmentId)
        return user
    }

    /** A report as the backend keeps it, sent to the receivers (read by those in readBy). */
    fun report(author: JsonObject, departmentId: Long, content: String, to: List<JsonObject>, readBy: List<JsonObject> = emptyList(), theme: String = "day"): Long {
        val report = backend.reports.reports.insert(JsonObject().apply {
            addProperty("companyId", companyId); add("authorId", author.get("id")); addProperty("departmentId", departmentId)
            addProperty("theme", theme); addProperty("content", content); add("ccIds", JsonArray())
        })
        to.forEach { user ->
            backend.reports.mailbox.insert(JsonObject().apply { add("reportId", report.get("id")); add("userId", user.get("id")); addProperty("looked", user in readBy) })
        }
        return report.id
    }

    /** An announcement as the backend keeps it, sent to the recipients (read by those in readBy). */
    fun announcement(by: JsonObject, type: String, title: String, content: String, to: List<JsonObject>, readBy: List<JsonObject> = emptyList()): Long {
        val p = backend.announcements.proclamations.insert(JsonObject().apply {
            addProperty("companyId", companyId); addProperty("name", title); addProperty("content", content)
            addProperty("type", type); addProperty("status", "1"); add("promulgatorId", by.get("id"))
        })
        to.forEach { user ->
            backend.announcements.recipients.insert(JsonObject().apply { add("proclamationId", p.get("id")); add("userId", user.get("id")); addProperty("sign", if (user in readBy) 1 else 0) })
        }
        return p.id
    }

    fun list(activity: Activity): RecyclerView = activity.findViewById(R.id.recyclerView)

    fun rows(activity: Activity) = list(activity).let { list -> (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") } }

    /** Taps the toolbar's action view of the menu item. */
    fun tapMenu(activity: Activity, item: Int) {
        activity.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(item).actionView.performClick()
    }

    fun popupEntry(entry: Int) = shadowOf(app).latestPopupWindow.contentView.findViewById<View>(entry).performClick()

    /** Taps the tab as the user does. */
    fun tab(activity: Activity, position: Int) {
        ((activity.findViewById<ViewGroup>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(position)).performClick()
    }

    /** Taps the row (or its part) that shows the text. */
    fun tapText(root: View, text: String) {
        var view: View = find(root) { it is TextView && it.text.toString() == text } ?: error("No \"$text\" shown")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
    }

    fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { find(view.getChildAt(it), test) }.firstOrNull()
        else -> null
    }

    /** The screen opened for a result hands it back to the one that opened it. */
    fun returnResult(from: Activity, opened: Activity) {
        shadowOf(from).receiveResult(opened.intent, shadowOf(opened).resultCode, shadowOf(opened).resultIntent)
        shadowOf(from.mainLooper).idle()
    }
}
