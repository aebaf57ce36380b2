/*
 * Takes a field punch end to end. The test goes from the punch screen's second tab into the field
 * screen, picks another nearby place, attaches a camera photo and a note, and submits. It then
 * checks the result dialog, the stored punch, the uploaded file and the feed entry. takePicture
 * answers the screen's capture intent itself by writing a small JPEG to the file the screen named.
 */
package com.renvaria.attendance

import android.app.Activity
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.flyco.tablayout.CommonTabLayout
import com.renvaria.R
import com.renvaria.module_attendance_cn.FieldAttendanceActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Field attendance: the punch screen's second tab -> FieldAttendanceActivity with a photo and a note. */
class FieldAttendanceTest : AttendanceTest() {

    /**
     * The tab layout's first child holds the tab views, and index 1 is the second tab, the field
     * tab.
     */
    private fun fieldTab(screen: Activity) =
        ((screen.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(1)).performClick()

    private fun timesToday(screen: Activity) = screen.findViewById<TextView>(R.id.tvFieldAttendanceTimes).text.toString()

    /** Takes a picture with the camera app the screen started. */
    private fun takePicture(screen: Activity) {
        val camera = nextIntent(screen)
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The screen names the output file in EXTRA_OUTPUT; only its last path segment is used to
        // build the file under the cache's camera folder.
        val name = camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment!!
        File(screen.externalCacheDir ?: screen.cacheDir, "camera/$name").outputStream().use {
            // A 40 x 30 bitmap compressed at quality 90 gives the screen a real image file to find
            // and upload.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
        // RESULT_OK comes with no data, since the photo is already at the path the screen chose.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null)
    }

    @Test
    fun fieldAttendanceWithAPhotoAndANote() {
        shift("Office", listOf(userId), place = place("Acme HQ", 31.2304, 121.4737, 300))
        places(address("Client HQ", "9 Harbour Rd", 31.24, 121.49), address("Coffee Corner", "3 Harbour Rd", 31.2402, 121.4902))
        // The device sits on the first place's coordinates.
        locate(31.24, 121.49)
        at("10:15")
        val screen = openPunchScreen()
        waitFor("the place found") { screen.findViewById<TextView>(R.id.tvLocation).text.toString() == "9 Harbour Rd" }
        fieldTab(screen)
        // No field punches have been made yet today, so the count reads zero.
        waitFor("the times today") { timesToday(screen) == app.getString(R.string.sign_in_x_times_today, 0) }

        screen.findViewById<Button>(R.id.btnFieldAttendance).performClick()
        val fieldIntent = nextIntent(screen)
        val field = open<FieldAttendanceActivity>(fieldIntent)
        assertTrue(visibleTexts(field).contains("Client HQ"))
        field.findViewById<View>(R.id.llAddressContent).performClick()
        val choose = child<Activity>(field)
        waitFor("the places around") { list(choose).childCount == 2 }
        // Picks the second place, so the punch records a different address from the one at the
        // device's location.
        list(choose).getChildAt(1).performClick()
        toolbarAction(choose).performClick()
        back(field, choose)
        assertTrue(visibleTexts(field).contains("Coffee Corner"))
        val photos = field.findViewById<RecyclerView>(R.id.recyclerView)
        photos.getChildAt(0).performClick()
        takePicture(field)
        // The adapter's count reaches two only after the upload has finished.
        waitFor("the photo uploaded") { photos.adapter!!.itemCount == 2 }
        field.findViewById<EditText>(R.id.etNote).setText("Met the client")
        field.findViewById<Button>(R.id.btnCommit).performClick()
        waitFor("the field punch") { field.isFinishing }

        // Hands the field screen's result to the punch screen, which then shows its result dialog.
        shadowOf(screen).receiveResult(fieldIntent, shadowOf(field).resultCode, shadowOf(field).resultIntent)
        waitFor("the result") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val result = visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(result.containsAll(listOf("3 Harbour Rd", "10:15")))

        val punch = backend.attendance.fieldPunches.all().single()
        assertEquals("Met the client", punch.get("remark").asString)
        val photo = punch.getAsJsonArray("photos")[0].asString
        // The photo URL is the backend's files path plus an upload key; stripping that prefix must
        // leave a key the upload store holds.
        assertTrue(backend.uploads.files.containsKey(photo.removePrefix(backend.baseUrl() + "files/")))
        val feed = backend.feed.dynamics.all().single()
        assertEquals("3 Harbour Rd", feed.getAsJsonObject("attendance_outside").get("address").asString)

        val again = openPunchScreen()
        fieldTab(again)
        // A fresh punch screen counts the one field punch just made.
        waitFor("the times today") { timesToday(again) == app.getString(R.string.sign_in_x_times_today, 1) }
    }
}
