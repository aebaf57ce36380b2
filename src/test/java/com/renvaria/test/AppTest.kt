package com.renvaria.test

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.v4.content.FileProvider
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StandInBackend
import com.google.gson.JsonObject
import co.rendara.base.context.AppContextWrapper
import com.renvaria.R
import com.renvaria.core.parameters.BaseParameters
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * Base of the app's tests: the manifest's Application, the stand-in backend on the base_url port
 * (fresh for each test), and the steps a user's session takes (open the next screen, wait for the
 * backend's answer to be shown).
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    lateinit var backend: StandInBackend

    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        // The port is the setting's; another test run on this machine may hold it for a moment.
        val end = System.currentTimeMillis() + 600_000
        while (true) {
            try {
                backend = StandInBackend.start(StandInBackend.portOf(app.getString(R.string.base_url)))
                return
            } catch (e: IllegalStateException) {
                if (System.currentTimeMillis() > end) throw e
                Thread.sleep(200)
            }
        }
    }

    /** The screens opened, closed after the test (so none stays on the EventBus for the next one). */
    private val opened = mutableListOf<ActivityController<*>>()

    @After
    fun stopBackend() {
        opened.asReversed().forEach { runCatching { it.close() } }
        backend.stop()
        // What the app keeps in static state outlives a test's Application: its language choice,
        // EventBus's sticky events, FileProvider's roots (each test has its own folders).
        AppContextWrapper.language = "default"
        EventBus.getDefault().removeAllStickyEvents()
        FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    fun waitFor(what: String = "the condition", timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** A registered user with a session stored as the login screen stores it. */
    fun signIn(mobile: String = "13800000000", name: String = "Li Lei", password: String = "secret1"): JsonObject {
        val user = JsonObject().apply {
            addProperty("mobile", mobile); addProperty("account", mobile); addProperty("areaCode", "86")
            addProperty("name", name); addProperty("password", password)
        }
        backend.accounts.users.insert(user)
        val session = backend.accounts.login(user)
        BaseParameters.token = session.get("token").asString
        BaseParameters.refreshToken = session.get("refreshToken").asString
        BaseParameters.userId = user.get("id").asLong
        BaseParameters.userName = name
        return user
    }

    /**
     * Lets the app run as the device would, from the given screen: the services it starts run, its
     * timers fire, each screen it starts opens. Returns the screen it rests on.
     */
    fun settle(start: Activity, seconds: Int = 5): Activity {
        var top = start
        repeat(seconds * 10) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            runStartedServices()
            val started = shadowOf(top).nextStartedActivity ?: shadowOf(app).nextStartedActivity
            if (started != null) top = open(started)
            Thread.sleep(5)
        }
        return top
    }

    @Suppress("UNCHECKED_CAST")
    fun runStartedServices() {
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: return
            val type = Class.forName(intent.component!!.className) as Class<android.app.IntentService>
            Robolectric.buildIntentService(type, intent).create().handleIntent()
        }
    }

    /** Opens the screen the given one started, as Android would. */
    fun <T : Activity> next(from: Activity): T = open(nextIntent(from))

    fun nextIntent(from: Activity): Intent =
        shadowOf(from).nextStartedActivity ?: shadowOf(app).nextStartedActivity ?: error("No screen was started")

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        val type = Class.forName(intent.component!!.className) as Class<T>
        return Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()
    }

    /** The texts shown on the screen, in layout order. */
    fun visibleTexts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun visibleTexts(activity: Activity) = visibleTexts(activity.window.decorView)

    /** Pulls the list up at its end, as the user asks for the next page. */
    fun pullUp(activity: Activity) {
        val list = activity.findViewById<android.support.v7.widget.RecyclerView>(R.id.recyclerView)
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        shadowOf(activity.mainLooper).idle()
        val layout = activity.findViewById<View>(R.id.refreshLayout)
        val x = layout.width / 2f
        val y = layout.height / 2f
        val t = android.os.SystemClock.uptimeMillis()
        for ((action, dy) in listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to -50f, MotionEvent.ACTION_MOVE to -600f, MotionEvent.ACTION_UP to -600f)) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y + dy, 0))
        }
        shadowOf(activity.mainLooper).idleFor(java.time.Duration.ofMillis(500))
    }
}
