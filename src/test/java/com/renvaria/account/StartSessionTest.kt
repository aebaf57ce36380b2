/*
 * Starts the app with a stored session and checks what start-up does with it: a fresh token, a
 * logout when the stored timestamp is too old, and the update prompt driven by what the backend
 * publishes. signIn stores a session, and launch starts the app and returns its first screen.
 * prompt reads the latest dialog Robolectric recorded, which stays the same object when no new
 * dialog is shown.
 */
package com.renvaria.account

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.View
import com.renvaria.activity.IndexActivity
import com.renvaria.core.helper.SharedPreferencesHelper
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.login.activity.LoginActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** What the app does at start: the session refresh and the new-version prompt (InitService). */
class StartSessionTest : AccountScreens() {

    /**
     * Null when no dialog has been shown since the test began.
     */
    private fun prompt() = ShadowDialog.getLatestDialog() as AlertDialog?

    private fun AlertDialog.texts() = visibleTexts(window!!.decorView)

    @Test
    fun theSessionIsRefreshedAtStart() {
        val user = signIn()
        val stored = BaseParameters.token
        assertTrue(launch() is IndexActivity)
        // Polls until the refresh has replaced the stored token; the next line proves the new
        // token maps to the same user.
        waitFor("a new token") { BaseParameters.token != stored }
        assertEquals(user.get("id"), backend.accounts.userOfToken(BaseParameters.token).get("id"))
    }

    @Test
    fun aSessionOlderThanSevenDaysIsClearedAtStart() {
        signIn()
        // Backdates the session's timestamp by eight days: 8 x 24 x 3600 = 691200 seconds, and
        // times 1000L that gives 691,200,000 ms as a Long, one day past the seven-day limit.
        SharedPreferencesHelper.putLong(app, "token_time_stamp_key", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
        assertTrue(launch() is LoginActivity)
        assertNull(BaseParameters.token)
        assertNull(BaseParameters.refreshToken)
        assertEquals("Your login has expired. Please log in again", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aNewVersionIsDownloadedAndOfferedToTheInstaller() {
        signIn()
        // Storage permissions let the download write the package to external storage, where the
        // assertion below reads it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val apk = "the 2.3.10 package".toByteArray()
        backend.accounts.publishVersion("2.3.10", apk, "Faster boards", 1)
        val index = launch()
        val dialog = prompt()!!
        assertTrue(dialog.texts().containsAll(listOf("New version update: 2.3.10", "Faster boards", "Update now", "Don't remind me")))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A longer wait limit than the other polls, since the download has to finish before the
        // installer intent is started.
        waitFor("the installer", 30_000) { shadowOf(index).peekNextStartedActivity()?.action == Intent.ACTION_VIEW }
        val install = shadowOf(index).nextStartedActivity
        assertEquals("application/vnd.android.package-archive", install.type)
        val file = File(Environment.getExternalStorageDirectory(), "SampleApp/Download/tlf.apk")
        assertArrayEquals(apk, file.readBytes())
    }

    @Test
    fun neverRemindSilencesThatVersionAndNoOlderOneIsOffered() {
        signIn()
        backend.accounts.publishVersion("2.3.8", "2.3.8".toByteArray(), "", 1)
        launch()
        val offered = prompt()!!
        offered.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        waitFor("the choice") { BaseParameters.ignoreVersion == "2.3.8" }
        launch()
        // The latest dialog is still the first prompt, so the second launch showed none for the
        // silenced 2.3.8.
        assertSame(offered, prompt())
        // A release that is not newer than the app's own 2.3.7.
        backend.accounts.publishVersion("2.3.7", "2.3.7".toByteArray(), "", 1)
        launch()
        assertSame(offered, prompt())
    }

    @Test
    fun aForcedUpdateHasNoWayOut() {
        signIn()
        // The last argument 2 turns the prompt into the forced form, with no dismiss button and no
        // cancel; the other tests pass 1.
        backend.accounts.publishVersion("2.3.9", "2.3.9".toByteArray(), "", 2)
        launch()
        val forced = prompt()!!
        assertTrue(forced.texts().contains("New version found: 2.3.9"))
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).visibility)
        assertFalse(shadowOf(forced).isCancelable)
    }
}
