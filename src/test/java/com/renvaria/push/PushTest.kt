/*
 * Follows a device push token to the server, and incoming push messages to a notification and the
 * screen it opens. The first two tests check that a token registered at start or before sign-in
 * reaches the signed-in user's record in the backend. The last two feed a message in through
 * PushService or a vendor receiver, then tap the resulting notification. pushToken reads the
 * user's stored field from the backend and is null until the app sends it. tapNotification
 * requires exactly one notification and returns its title together with the activity its content
 * intent opens.
 */
package com.renvaria.push

import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.webkit.WebView
import android.widget.EditText
import co.rendara.base.router.RouterManager
import com.renvaria.OSPushUtil
import com.renvaria.PushUtils
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.service.PushService
import com.renvaria.test.AppTest
import com.renvaria.umeng.HuaWeiMessageReceiver
import com.renvaria.umeng.XiaoMiMessageReceiver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.norridor.common.activity.WebViewActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

class PushTest : AppTest() {

    /**
     * The safe call gives null while the user record has no pushToken property.
     */
    private fun pushToken(userId: Long) = backend.accounts.users.get(userId).get("pushToken")?.asString

    /** The one notification shown: its title and the screen its tap opens. */
    private fun tapNotification(): Pair<String, Activity> {
        // single() fails the test when no notification, or more than one, was posted.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        val link = shadowOf(notification.contentIntent).savedIntent
        // The saved intent is resolved through the package manager, and the resulting class name
        // is set explicitly so open can build the activity.
        val screen = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        return shadowOf(notification).contentTitle.toString() to open(Intent(link).setClassName(app, screen))
    }

    @Test
    fun deviceTokenReachesTheServerOnceSignedIn() {
        // The user exists first, so the token has someone to attach to once it is known.
        val me = signIn().get("id").asLong
        // At start on a listed phone, push registers through Umeng and hands back the device token.
        ShadowBuild.setManufacturer(OSPushUtil.XIAO_MI)
        PushUtils.initPush(app) {}
        waitFor("the token on the server") { pushToken(me) != null }
        // The server's value must equal the token the app kept locally.
        assertEquals(BaseParameters.pushToken, pushToken(me))
    }

    @Test
    fun loginSendsTheDeviceToken() {
        // The Xiaomi channel registered before anyone signed in.
        XiaoMiMessageReceiver().onReceive(app, Intent().putExtra("type", "command")
                .putExtra("command", "register").putStringArrayListExtra("command_arguments", arrayListOf("mi-7f3a"))
                .putExtra("result_code", 0L))
        // The intent has the shape of a register command with result code 0 and a token argument;
        // the receiver keeps that argument as the push token.
        waitFor("the token kept") { BaseParameters.pushToken == "mi-7f3a" }
        // Explicit mobile and password values let the login form below sign in as the same user.
        val me = signIn(mobile = "13800000001", password = "secret1").get("id").asLong
        // Clearing drops the session signIn stored, so only the login form can sign the user in
        // again.
        BaseParameters.clearParameters()

        RouterManager.startLoginActivity(app)
        val login = open<Activity>(shadowOf(app).nextStartedActivity)
        login.findViewById<EditText>(R.id.etMobile).setText("13800000001")
        login.findViewById<EditText>(R.id.etPassword).setText("secret1")
        login.findViewById<android.view.View>(R.id.btnLogin).performClick()
        // The token kept before sign-in must reach the server through the login.
        waitFor("the token on the server") { pushToken(me) == "mi-7f3a" }
    }

    @Test
    fun umengMessageShowsANotificationThatOpensItsLink() {
        // The page is served by the backend, so the URL the WebView loads can be compared exactly.
        val url = backend.baseUrl() + "files/meeting.html"
        app.startService(Intent(app, PushService::class.java).putExtra("body",
                """{"msg_id":"m1","body":{"title":"Meeting","text":"Starts at 10","after_open":"go_url","url":"$url"}}"""))
        // The queued PushService is run on this thread, because Robolectric does not run started
        // services on its own.
        runStartedServices()
        val (title, screen) = tapNotification()
        assertEquals("Meeting", title)
        // A go_url message opens a screen whose webView loads the message's url.
        assertEquals(url, shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun vendorPassThroughMessageShowsANotificationThatOpensTheApp() {
        signIn()
        // The message reaches the receiver as UTF-8 bytes under "msg", with after_open set to
        // go_app.
        HuaWeiMessageReceiver().onReceive(app, Intent().putExtra("type", "push_msg")
                .putExtra("msg", """{"msg_id":"m2","body":{"title":"New task","text":"Review the plan","after_open":"go_app"}}""".toByteArray()))
        // Peeking leaves the started service queued, so runStartedServices on the next line still
        // runs it.
        waitFor("the message handed on") { shadowOf(app).peekNextStartedService() != null }
        runStartedServices()
        val (title, screen) = tapNotification()
        assertEquals("New task", title)
        // A go_app message opens the index screen, which is where a signed-in user lands.
        assertEquals(IndexActivity::class.java, screen.javaClass)
    }
}
