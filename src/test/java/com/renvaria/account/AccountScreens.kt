package com.renvaria.account

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.google.gson.JsonObject
import com.renvaria.core.helper.SharedPreferencesHelper
import com.renvaria.login.activity.LoginActivity
import com.renvaria.test.AppTest
import org.robolectric.Shadows.shadowOf

/** The steps the account tests share. */
abstract class AccountScreens : AppTest() {

    fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    fun Activity.nextScreen(): String? = shadowOf(this).peekNextStartedActivity()?.component?.className

    /** A registered user with no session on this device. */
    fun registered(mobile: String, password: String, areaCode: String = "86"): JsonObject =
        backend.accounts.users.insert(JsonObject().apply {
            addProperty("mobile", mobile); addProperty("account", mobile); addProperty("areaCode", areaCode)
            addProperty("name", mobile); addProperty("password", password)
        })

    /** The login screen as a user without a session reaches it: /index turns into /login. */
    fun openLogin(): LoginActivity {
        RouterManager.startIndexActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    /** The app from its launcher, on a later launch (the guide was seen). */
    fun launch(): Activity {
        SharedPreferencesHelper.putBoolean(app, "first_launch", false)
        return settle(open(app.packageManager.getLaunchIntentForPackage(app.packageName)!!), 3)
    }

    /** Hands a finished screen's result to the screen that started it for one, as Android does. */
    fun returnResult(from: Activity, to: Activity) =
        shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
}
