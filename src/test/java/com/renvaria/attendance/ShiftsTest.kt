/*
 * Walks the shift editor through its chain of screens: the settings list, the editor, and below it
 * the member tree, the Wi-Fi list and scan, the address list and map, and the time groups and
 * weekdays. Each step opens the next screen with child, acts on it, and returns with back, which
 * hands the finished screen's result to its parent. submit then saves the editor, and the test
 * reads the shift back from the backend. Dialogs are answered through ShadowDialog, and the main
 * looper is idled afterwards so their results reach the screen.
 */
package com.renvaria.attendance

import android.app.Activity
import android.content.DialogInterface
import android.net.wifi.ScanResult
import android.net.wifi.WifiManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import co.rendara.base.router.RouterManager
import com.google.gson.JsonParser
import com.renvaria.R
import com.renvaria.module_attendance.AttendanceSettingActivity
import com.renvaria.mine.find
import com.renvaria.module_attendance.ClassSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Shifts and the shift editor: AttendanceSettingActivity, ClassSettingActivity and the screens it opens. */
class ShiftsTest : AttendanceTest() {

    /**
     * The router starts the settings from the application context, so the intent is read from the
     * application's queue.
     */
    private fun openSettings(): AttendanceSettingActivity {
        RouterManager.startAttendanceSettingActivity(app)
        return open(shadowOf(app).nextStartedActivity)
    }

    private fun confirmDialog() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs whatever the confirmation posted to the main looper before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Opens the settings and the editor of the shift in the row. */
    private fun editShift(row: Int = 0): Pair<AttendanceSettingActivity, ClassSettingActivity> {
        val settings = openSettings()
        // Waits until the list has laid out the requested row.
        waitFor("the shifts") { list(settings).childCount > row }
        list(settings).getChildAt(row).performClick()
        val editor = child<ClassSettingActivity>(settings)
        // A non-empty name means the editor has loaded the shift's details.
        waitFor("the shift's details") { editor.findViewById<EditText>(R.id.etClassName).text.isNotEmpty() }
        return settings to editor
    }

    /** Submits the editor and hands the result back to the settings. */
    private fun submit(settings: Activity, editor: Activity) {
        toolbarAction(editor).performClick()
        // Waiting for the editor to finish lets the save reach the backend before back() runs and
        // before any read of the shift.
        waitFor("the shift saved") { editor.isFinishing }
        back(settings, editor)
    }

    /**
     * The !! turns a missing shift into a failure right here.
     */
    private fun saved(name: String) = backend.attendance.shifts.first { it.get("className").asString == name }!!

    @Test
    fun shiftsListedAndOneDeleted() {
        shift("Office", listOf(userId), place = place("Acme HQ", 31.2304, 121.4737, 300))
        // The second shift belongs to another member, uses Wi-Fi and is marked disabled, so its
        // row should show the switch-off label.
        shift("Night", listOf(member("Han Meimei", "13800000001")), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01")).addProperty("status", false)
        val settings = openSettings()
        waitFor("the shifts") { list(settings).childCount == 2 }
        val office = list(settings).getChildAt(0)
        assertEquals("Office", office.findViewById<TextView>(R.id.tvClassName).text.toString())
        // One slot from 09:00 to 18:00 on every day, as shift() seeds it, formatted by the list.
        assertEquals("周一至周日, 09:00-18:00", office.findViewById<TextView>(R.id.tvTime).text.toString())
        assertEquals("Acme HQ", office.findViewById<TextView>(R.id.tvPosition).text.toString())
        assertEquals(app.getString(R.string.switch_off), list(settings).getChildAt(1).findViewById<TextView>(R.id.tvStatus).text.toString())

        // A long press asks for confirmation before deleting.
        list(settings).getChildAt(1).performLongClick()
        confirmDialog()
        waitFor("the shift deleted") { list(settings).adapter!!.itemCount == 1 }
        // The backend keeps only the first shift, so the deletion went through.
        assertEquals(listOf("Office"), backend.attendance.shifts.all().map { it.get("className").asString })
    }

    @Test
    fun setUpAShiftWithMembersFromTheDepartmentTree() {
        val han = member("Han Meimei", "13800000001")
        // A member who is already in another shift, whom the tree must not offer.
        shift("Night", listOf(member("Wang Wu", "13800000002")))
        wifi("Acme-5G", "aa:bb:cc:dd:ee:01")
        val settings = openSettings()
        toolbarAction(settings).performClick()
        val editor = child<ClassSettingActivity>(settings)
        editor.findViewById<EditText>(R.id.etClassName).setText("Day shift")

        editor.findViewById<View>(R.id.llClassMember).performClick()
        val members = child<Activity>(editor)
        // The tree lists the free member but not the one already assigned.
        waitFor("the department tree") { rows(members).contains("Han Meimei") }
        assertFalse(rows(members).contains("Wang Wu"))
        list(members).getChildAt(rows(members).indexOf("Han Meimei")).performClick()
        members.findViewById<View>(R.id.tvConfirm).performClick()
        back(editor, members)
        // The label counts the one member picked.
        assertEquals(app.getString(R.string.have_choose_int_shift_members, 1), editor.findViewById<TextView>(R.id.tvClassMember).text.toString())

        editor.findViewById<View>(R.id.llPunchWifi).performClick()
        val wifis = child<Activity>(editor)
        waitFor("the saved networks") { list(wifis).childCount == 1 }
        list(wifis).getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        // back() needs the child to be finishing, so the Wi-Fi list is closed directly with
        // finish().
        wifis.finish()
        back(editor, wifis)
        assertEquals("Acme-5G", editor.findViewById<TextView>(R.id.tvPunchWifi).text.toString())

        submit(settings, editor)
        waitFor("the new shift listed") { list(settings).childCount == 2 }
        val shift = saved("Day shift")
        // Only the chosen member is saved, along with one network and the shift enabled.
        assertEquals(listOf(han), shift.getAsJsonArray("members").map { it.asLong })
        assertEquals(1, shift.getAsJsonArray("wifiIds").size())
        assertTrue(shift.get("status").asBoolean)
    }

    @Test
    fun wifiAddedFromTheScan() {
        shift("Office", listOf(userId), place = place("Acme HQ", 31.2304, 121.4737, 300))
        val wifiManager = app.getSystemService(WifiManager::class.java)
        // The scan finds two networks, and their rows show the SSID and BSSID joined by a space.
        shadowOf(wifiManager).setScanResults(listOf(scan("Acme-5G", "aa:bb:cc:dd:ee:01"), scan("Guest", "aa:bb:cc:dd:ee:02")))
        val (settings, editor) = editShift()

        editor.findViewById<View>(R.id.llPunchWifi).performClick()
        val wifis = child<Activity>(editor)
        wifis.findViewById<View>(R.id.tvAddWifi).performClick()
        val scan = child<Activity>(wifis)
        assertEquals(listOf("Acme-5G aa:bb:cc:dd:ee:01", "Guest aa:bb:cc:dd:ee:02"), rows(scan))
        // Picking the first scan result and saving it adds that network to the company's networks.
        list(scan).getChildAt(0).performClick()
        toolbarAction(scan).performClick()
        waitFor("the network saved") { scan.isFinishing }
        back(wifis, scan)
        // The new network now appears in the saved list, where it still has to be checked for this
        // shift.
        waitFor("the saved networks") { list(wifis).childCount == 1 }
        list(wifis).getChildAt(0).findViewById<CheckBox>(R.id.checkbox).performClick()
        wifis.finish()
        back(editor, wifis)

        submit(settings, editor)
        val saved = backend.attendance.wifis.all().single()
        assertEquals("aa:bb:cc:dd:ee:01", saved.get("mac").asString)
        // The shift refers to the new network by its backend id.
        assertEquals(listOf(saved.get("id").asLong), saved("Office").getAsJsonArray("wifiIds").map { it.asLong })
    }

    private fun scan(ssid: String, bssid: String) = ScanResult().apply { SSID = ssid; BSSID = bssid }

    @Test
    fun placeAndRangeSetOnTheMap() {
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        places(address("Acme HQ", "1 Main St", 31.2304, 121.4737), address("Coffee Corner", "3 Main St", 31.2306, 121.4739))
        locate(31.2304, 121.4737)
        val (settings, editor) = editShift()

        editor.findViewById<View>(R.id.llPunchAddress).performClick()
        val address = child<Activity>(editor)
        address.findViewById<View>(R.id.tvAddPunchAddress).performClick()
        val map = child<Activity>(address)
        waitFor("the places around") { list(map, R.id.rvAddress).childCount == 2 }
        // After the places at the centre, the list still offers the nearby ones instead of saying there are no more.
        shadowOf(map.mainLooper).idle()
        assertTrue(visibleTexts(map).toString(), "Pull up to load more" in visibleTexts(map))
        list(map, R.id.rvAddress).getChildAt(0).performClick()
        map.findViewById<View>(R.id.tvSetting).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).let { dialog ->
            find(dialog.window!!.decorView, NumberPicker::class.java)!!.value = 2
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Lets the map screen apply the picked range before it is saved.
        shadowOf(map.mainLooper).idle()
        toolbarAction(map).performClick()
        back(address, map)
        assertEquals("300米", address.findViewById<TextView>(R.id.tvRange).text.toString())
        // The address screen is left with the back key, and back() then hands its result to the
        // editor.
        address.onBackPressed()
        back(editor, address)
        assertEquals("Acme HQ", editor.findViewById<TextView>(R.id.tvPunchAddress).text.toString())

        submit(settings, editor)
        // positionArray is stored as a JSON string, so it is parsed before its first place is
        // read.
        val place = JsonParser().parse(saved("Office").get("positionArray").asString).asJsonArray[0].asJsonObject
        assertEquals("Acme HQ", place.get("name").asString)
        assertEquals(300, place.get("attendanceRange").asInt)
        // The latitude is compared with a tolerance of 1e-6.
        assertEquals(31.2304, place.get("latitude").asDouble, 1e-6)
    }

    @Test
    fun punchTimesAndWorkingDays() {
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        // The seeded shift's Saturday and Sunday flags are set to false before the editor opens.
        backend.attendance.shifts.all()[0].getAsJsonArray("workdayList")[0].asJsonObject.addProperty("sat", false)
        backend.attendance.shifts.all()[0].getAsJsonArray("workdayList")[0].asJsonObject.addProperty("sun", false)
        val (settings, editor) = editShift()

        editor.findViewById<View>(R.id.llPunchTime).performClick()
        val times = child<Activity>(editor)
        // Opens the one time group the shift has.
        list(times).getChildAt(0).performClick()
        val group = child<Activity>(times)
        // A work time earlier than the present time of day is kept (the picker's range limits only days).
        list(group).getChildAt(0).findViewById<View>(R.id.llWork).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).let { dialog ->
            find(dialog.window!!.decorView, TimePicker::class.java)!!.apply { hour = 0; minute = 0 }
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        shadowOf(group.mainLooper).idle()
        // The picked 00:00 replaces the 09:00 start.
        assertEquals("00:00", list(group).getChildAt(0).findViewById<TextView>(R.id.tvWork).text.toString())
        // Adds a second slot, which the saved timeList below shows as 19:00-22:00.
        group.findViewById<View>(R.id.tvAddPunchTime).performClick()
        group.findViewById<View>(R.id.llPunchWeek).performClick()
        val days = child<Activity>(group)
        // Ticks Saturday, which was off, while Sunday stays off.
        days.findViewById<CheckBox>(R.id.cbSaturday).performClick()
        days.onBackPressed()
        back(group, days)
        assertEquals("周一至周六", group.findViewById<TextView>(R.id.tvPunchWeek).text.toString())
        toolbarAction(group).performClick()
        back(times, group)
        times.onBackPressed()
        back(editor, times)
        // The editor sums up the week and the group's first slot, which now starts at 00:00.
        assertEquals("周一至周六, 00:00-18:00", editor.findViewById<TextView>(R.id.tvPunchTime).text.toString())

        submit(settings, editor)
        val shift = saved("Office")
        // One group with two slots: the edited first one and the added second one.
        assertEquals("[[{\"begin\":\"00:00\",\"end\":\"18:00\"},{\"begin\":\"19:00\",\"end\":\"22:00\"}]]", shift.get("timeList").toString())
        val workday = shift.getAsJsonArray("workdayList")[0].asJsonObject
        assertTrue(workday.get("sat").asBoolean)
        assertFalse(workday.get("sun").asBoolean)
    }

    @Test
    fun enabledIsSentAtOnce() {
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        val (_, editor) = editShift()
        editor.findViewById<Switch>(R.id.swAttendance).performClick()
        // Toggling the switch saves the change without submitting the editor.
        waitFor("the shift disabled") { !saved("Office").get("status").asBoolean }
    }

    @Test
    fun theEditorRefusesAShiftWithoutMembersOrTimes() {
        wifi("Acme-5G", "aa:bb:cc:dd:ee:01")
        // The shift uses the network just saved.
        shift("Office", listOf(userId), wifi = backend.attendance.wifis.all()[0])
        val settings = openSettings()
        toolbarAction(settings).performClick()
        val create = child<ClassSettingActivity>(settings)
        create.findViewById<EditText>(R.id.etClassName).setText("Day shift")
        // A new shift with only a name has no members or times, so saving is not allowed.
        assertFalse(toolbarAction(create).isEnabled)

        val (_, editor) = editShift()
        // The existing shift has members and a time group, so saving is allowed.
        assertTrue(toolbarAction(editor).isEnabled)
        editor.findViewById<View>(R.id.llPunchTime).performClick()
        val times = child<Activity>(editor)
        // Removes the only time group once the deletion is confirmed.
        list(times).getChildAt(0).performLongClick()
        confirmDialog()
        times.onBackPressed()
        back(editor, times)
        // Without any time group, saving is disabled again.
        assertFalse(toolbarAction(editor).isEnabled)
    }
}
