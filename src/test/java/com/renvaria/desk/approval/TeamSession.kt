package com.renvaria.desk.approval

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.NumberPicker
import android.widget.TextView
import android.widget.TimePicker
import backend.TeamRoutes
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.test.AppTest
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Before
import org.norridor.common.manager.ActivityManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * A signed-in user (Li Lei) managing a team (Acme) with colleagues; what the others do goes straight
 * to the stand-in backend, as their own app would send it.
 * The screen is tall enough for the short lists to show whole.
 */
@Config(qualifiers = "w360dp-h1600dp")
abstract class TeamSession : AppTest() {

    lateinit var me: JsonObject
    var company = 0L

    @Before
    fun team() {
        me = signIn()
        company = backend.teams.companies.insert(JsonObject().apply { addProperty("name", "Acme"); add("ownerId", me.get("id")) }).get("id").asLong
        backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", company); addProperty("name", "Acme"); addProperty("parentId", 0) })
        backend.teams.join(company, id(me), TeamRoutes.JOINED, true)
        me.addProperty("currentCompany", company)
        BaseParameters.companyId = company
    }

    /** The app's screens live on in its static ActivityManager; a test's screens go with the test. */
    @After
    fun closeScreens() {
        ActivityManager.finishAllActivity()
    }

    fun id(user: JsonObject) = user.get("id").asLong

    fun colleague(name: String, mobile: String, manager: Boolean = false): JsonObject {
        val user = backend.accounts.users.insert(JsonObject().apply {
            addProperty("name", name); addProperty("mobile", mobile); addProperty("account", mobile); addProperty("areaCode", "86")
            addProperty("currentCompany", company)
        })
        backend.teams.join(company, id(user), TeamRoutes.JOINED, manager)
        return user
    }

    /** A call to the backend as the given user's app makes it; the reply's envelope. */
    fun call(user: JsonObject, method: String, path: String, body: Any? = null): JsonObject {
        val json = body?.let { RequestBody.create(MediaType.parse("application/json"), backend.gson.toJson(it)) }
        return send(user, Request.Builder().url(backend.baseUrl() + path).method(method, json))
    }

    /** A file the user uploads to the storage and records as an attachment ("enclosure"); its id. */
    fun upload(user: JsonObject, name: String, text: String, type: Int): Long {
        val key = "k/$name"
        send(user, Request.Builder().url(backend.baseUrl()).post(MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("token", "t").addFormDataPart("key", key)
                .addFormDataPart("file", name, RequestBody.create(MediaType.parse("text/plain"), text)).build()))
        val url = backend.baseUrl() + "files/" + key
        return call(user, "POST", "enclosure", mapOf("cdnKey" to key, "name" to name, "url" to url, "downloadUrl" to url,
                "mimetype" to "text/plain", "size" to text.length, "type" to type, "companyId" to company))
                .getAsJsonObject("data").get("id").asLong
    }

    private fun send(user: JsonObject, request: Request.Builder): JsonObject {
        val token = backend.accounts.login(user).get("token").asString
        OkHttpClient().newCall(request.header("Authorization", token).build()).execute().use {
            return JsonParser().parse(it.body()!!.string()).asJsonObject
        }
    }

    /** The texts of each row of a list, joined. */
    fun rows(list: RecyclerView) = (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }

    fun rows(activity: Activity, id: Int = R.id.recyclerView) = rows(activity.findViewById<RecyclerView>(id))

    /** Taps the view showing the text (or the nearest one around it that takes taps). */
    fun tap(root: View, text: String) {
        var view: View? = find(root, text) ?: error("No \"$text\" shown")
        while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
        view!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun find(root: View, text: String): View? = when {
        root is TextView && root.text.toString() == text && root.visibility == View.VISIBLE -> root
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { find(root.getChildAt(it), text) }.firstOrNull()
        else -> null
    }

    /** Presses a button of the dialog shown last. */
    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        when (val dialog: Dialog = ShadowDialog.getLatestDialog()) {
            is android.support.v7.app.AlertDialog -> dialog.getButton(which).performClick()
            is android.app.AlertDialog -> dialog.getButton(which).performClick()
            else -> error("Not an alert dialog: $dialog")
        }
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    fun <T : View> findType(root: View, type: Class<T>): T? = when {
        type.isInstance(root) -> type.cast(root)
        root is ViewGroup -> (0 until root.childCount).asSequence().mapNotNull { findType(root.getChildAt(it), type) }.firstOrNull()
        else -> null
    }

    /** Picks a moment in the time picker shown last (month 1-12) and confirms it. */
    fun pickTime(year: Int, month: Int, day: Int, hour: Int = 0, minute: Int = 0) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView
        findType(root, DatePicker::class.java)?.updateDate(year, month - 1, day)
        findType(root, TimePicker::class.java)?.apply { this.hour = hour; this.minute = minute }
        press()
    }

    /** Picks the option at the index in the option picker shown last and confirms it. */
    fun pickOption(index: Int) {
        findType(ShadowDialog.getLatestDialog().window!!.decorView, NumberPicker::class.java)!!.value = index
        press()
    }

    /** Picks a person in the contact picker the screen opened, and hands the pick back to the screen. */
    fun pickContact(from: Activity, name: String) {
        val request = nextIntent(from)
        val picker = open<Activity>(request)
        waitFor("the contacts") { find(picker.window.decorView, name) != null }
        tap(picker.window.decorView, name)
        shadowOf(from).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }
}
