/*
 * Checks normal punches against shifts seeded on the backend, where the device is judged by its
 * Wi-Fi BSSID or by its GPS distance to the shift's place. punch waits for the button to enable,
 * taps it, reads the result dialog, confirms it and expects the screen to close. signResults then
 * reads back how the backend rated each stored punch. Each later punch reopens the screen, because
 * confirming a result finishes it.
 */
package com.renvaria.attendance

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView
import backend.AttendanceRoutes
import com.renvaria.R
import com.renvaria.module_attendance.AttendanceSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Punching in and out: AutoNaviAttendanceActivity, by Wi-Fi or by distance to the shift's place. */
class PunchTest : AttendanceTest() {

    /**
     * The BSSID the office network is saved with; connecting to it puts the device on the shift's
     * Wi-Fi.
     */
    private val office = "aa:bb:cc:dd:ee:01"

    private fun button(screen: Activity) = screen.findViewById<Button>(R.id.btnAttendance)

    /**
     * Only a dialog that is still showing counts, so an older dismissed one is not mistaken for
     * the new result.
     */
    private fun resultDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /** Punches and returns the result dialog's texts, closing it. */
    private fun punch(screen: Activity): List<String> {
        waitFor("the punch button enabled") { button(screen).isEnabled }
        button(screen).performClick()
        waitFor("the punch result") { resultDialog() != null }
        val dialog = resultDialog()!!
        val texts = visibleTexts(dialog.window!!.decorView)
        dialog.findViewById<View>(R.id.tvConfirm).performClick()
        assertTrue(screen.isFinishing)
        return texts
    }

    private fun signResults() = backend.attendance.punches.all().map { it.get("signResult").asInt }

    @Test
    fun punchInAndOutByWifi() {
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", office))
        at("08:50")
        val screen = openPunchScreen()
        // The device is not on the shift's Wi-Fi yet, so punching is not allowed.
        assertFalse(button(screen).isEnabled)
        connectWifi(office)
        assertTrue(punch(screen).contains("08:50"))

        at("18:05")
        val again = openPunchScreen()
        connectWifi(office)
        assertTrue(punch(again).contains("18:05"))
        // 08:50, before the 09:00 start, and 18:05, after the 18:00 end, are both rated on time.
        assertEquals(listOf(AttendanceRoutes.IN_ON_TIME, AttendanceRoutes.OUT_ON_TIME), signResults())
        // Each punch also posts one attendance entry to the feed.
        assertEquals(2, backend.feed.dynamics.find { it.get("originator_type").asString == "attendance" }.size)

        val done = openPunchScreen()
        connectWifi(office)
        // Lets the screen handle the Wi-Fi broadcast before its button is read.
        shadowOf(done.mainLooper).idle()
        // With the one slot punched in and out, nothing is left to punch.
        assertEquals(app.getString(R.string.attendance_completed), button(done).text.toString())
        assertFalse(button(done).isEnabled)
    }

    @Test
    fun punchInByDistanceIsRatedLate() {
        shift("Site", listOf(userId), place = place("Acme HQ", 31.2304, 121.4737, 300))
        at("09:10")
        // The device is about 0.0006 degrees north and 0.0003 degrees east of the place, roughly
        // 70 m away, well inside the range of 300. At 09:10, after the 09:00 start, the punch is
        // rated late.
        locate(31.2310, 121.4740)
        punch(openPunchScreen())
        assertEquals(listOf(AttendanceRoutes.LATE), signResults())
    }

    @Test
    fun theButtonStaysDisabledOutOfRangeAndOffTheShiftsWifi() {
        shift("Site", listOf(userId), wifi = wifi("Acme-5G", office), place = place("Acme HQ", 31.2304, 121.4737, 300))
        places(address("Riverside Mall", "88 River Rd", 31.25, 121.4737))
        // The device is 0.0196 degrees north of the place, over 2 km away, far outside the range
        // of 300.
        locate(31.25, 121.4737)
        val screen = openPunchScreen()
        connectWifi("aa:bb:cc:dd:ee:99")
        // Waiting for the geocoded address proves the first fix was handled before the button is
        // checked.
        waitFor("the first fix handled") { screen.findViewById<TextView>(R.id.tvLocation).text.toString() == "88 River Rd" }
        assertFalse(button(screen).isEnabled)
        assertEquals(app.getString(R.string.not_in_the_attendance_range_right_now), screen.findViewById<TextView>(R.id.tvStatus).text.toString())
    }

    @Test
    fun withoutAShiftTheManagerIsSentToTheSettings() {
        val screen = openPunchScreen()
        // With no shift the screen shows the setup hint instead of the punch card.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_set_hint).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.cardView).visibility)
        screen.findViewById<Button>(R.id.btnSetAttendance).performClick()
        assertEquals(AttendanceSettingActivity::class.java.name, nextIntent(screen).component!!.className)
    }

    @Test
    fun aPunchBeforeTheShiftsEarliestTimeIsRefused() {
        // With beforeTime 60 and the 09:00 start, the backend's earliest time is 08:00, as its
        // message says, so 07:30 is refused.
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", office), beforeTime = 60)
        at("07:30")
        val screen = openPunchScreen()
        connectWifi(office)
        waitFor("the punch button enabled") { button(screen).isEnabled }
        button(screen).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "It is too early to sign in (from 08:00)" }
        // The refusal stores no punch.
        assertTrue(backend.attendance.punches.all().isEmpty())
    }
}
