/*
 * Drives the settings screen the way a signed-in user reaches it: from the index screen, to the Me
 * tab, to its settings entry. Each test then acts on one setting and checks what changed.
 * openSettings returns both the index and the settings activities because logging out must finish
 * both. confirm presses the positive button of the newest dialog, so it must come after the click
 * that shows that dialog. restoreLanguage runs after every test because the language choice is
 * process-wide and would carry into later tests.
 */
package com.renvaria.mine

import android.app.Activity
import android.content.DialogInterface
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.router.RouterManager
import com.renvaria.R
import com.renvaria.activity.IndexActivity
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.activity.LoginActivity
import com.renvaria.test.AppTest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.norridor.common.manager.ActivityManager
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class SettingsTest : AppTest() {

    /** Me tab -> Settings, signed in. */
    private fun openSettings(): Pair<IndexActivity, SettingsActivity> {
        // The session must be stored before the index screen starts, or the app would not treat
        // the user as signed in.
        signIn()
        RouterManager.startIndexActivity(app)
        // The router starts the screen from the application context, so the intent is recorded on
        // the application's shadow, not on an activity's.
        val index = open<IndexActivity>(shadowOf(app).nextStartedActivity)
        index.findViewById<View>(R.id.navigation_me).performClick()
        // The Me tab's content is built after the click returns, so the settings entry can still
        // be missing here. Clicking it before it exists would fail on a null view.
        waitFor("the Me tab") { index.findViewById<View>(R.id.tvSetting) != null }
        index.findViewById<View>(R.id.tvSetting).performClick()
        // next opens whatever the index started, which is the settings screen.
        return index to next(index)
    }

    /**
     * The cast fails the test if the newest dialog is not a support AlertDialog.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @After
    fun restoreLanguage() {
        // The chosen language lives on in the process (AppContextWrapper), as on a device.
        AppContextWrapper.language = "default"
    }

    @Test
    fun clearCache() {
        // A 4096-byte file in the cache directory gives the clear something to delete, and its
        // removal is what the test waits on.
        val cached = File(app.cacheDir, "thumbnails.tmp").apply { writeBytes(ByteArray(4096)) }
        val (_, settings) = openSettings()
        settings.findViewById<View>(R.id.llCache).performClick()
        confirm()
        // The cache may be cleared after the click returns, so the main looper is run until the
        // file is gone.
        waitFor("the cache cleared") { !cached.exists() }
        assertEquals("0M", text(settings, R.id.tvCache))
    }

    @Test
    fun switchToChinese() {
        val (_, settings) = openSettings()
        // The screen must start in English, so the Chinese check below proves a real change.
        assertTrue(visibleTexts(settings).contains("Settings"))
        settings.findViewById<View>(R.id.llLanguage).performClick()
        val languages = next<LanguageListActivity>(settings)
        languages.findViewById<View>(R.id.rbChinese).performClick()
        // The language list closes itself once a language is chosen.
        waitFor("the language list closed") { languages.isFinishing }
        // Every other screen is recreated in Chinese.
        val newSettings = ActivityManager.getActivity(SettingsActivity::class.java)!!
        val newIndex = ActivityManager.getActivity(IndexActivity::class.java)!!
        // A new instance shows that the screen was recreated, not relabelled in place.
        assertTrue(newSettings !== settings)
        assertTrue(visibleTexts(newSettings).containsAll(listOf("设置", "多语言", "关于", "退出登录")))
        // The index relabels later than settings, so it is waited for rather than asserted.
        waitFor("the Me tab in Chinese") { visibleTexts(newIndex).contains("设置") }
    }

    @Test
    fun aboutShowsTheVersion() {
        val (_, settings) = openSettings()
        settings.findViewById<View>(R.id.tvAbout).performClick()
        val about = next<AboutActivity>(settings)
        assertEquals(app.getString(R.string.app_name) + "V2.3.7", text(about, R.id.tvAppVersion))
    }

    @Test
    fun logOut() {
        val (index, settings) = openSettings()
        // The token is read before logging out, because logging out clears BaseParameters.token.
        val token = BaseParameters.token
        settings.findViewById<View>(R.id.tvExit).performClick()
        confirm()
        waitFor("the login screen") { settings.isFinishing }
        // The server must no longer map the old token to any user.
        assertEquals(null, backend.accounts.userOfToken(token))
        assertTrue(BaseParameters.token.isNullOrEmpty())
        // nextIntent looks at both the settings screen and the application for the started login
        // screen.
        assertEquals(LoginActivity::class.java.name, nextIntent(settings).component!!.className)
        // The index must finish as well, or Back from login would return to the tabs.
        assertTrue(index.isFinishing)
    }
}
