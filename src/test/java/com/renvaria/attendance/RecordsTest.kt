/*
 * Seeds punches and field punches on the backend, then reads them back through the record screens.
 * The first test punches through the app's service on the first day of last month and today, so
 * the month view and the previous-month button show the backend's rating for each day. The second
 * test inserts eleven field punches directly to watch the list page by ten and to open a punch's
 * photos.
 */
package com.renvaria.attendance

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import co.rendara.base.router.RouterManager
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.haibin.calendarview.CalendarView
import com.renvaria.R
import com.renvaria.module_attendance.AttendanceRecordActivity
import com.renvaria.module_attendance.FieldAttendanceRecordActivity
import com.renvaria.module_attendance.ImageListActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** My punch records and the field records: AttendanceRecordActivity, FieldAttendanceRecordActivity, ImageListActivity. */
class RecordsTest : AttendanceTest() {

    @Test
    fun myPunchRecordsByMonthAndDay() {
        shift("Office", listOf(userId), wifi = wifi("Acme-5G", "aa:bb:cc:dd:ee:01"))
        // The first day of last month always lies in the previous month, whatever today's date is.
        val firstOfLastMonth = LocalDate.now().withDayOfMonth(1).minusMonths(1)
        punchAs(userId, "08:55", firstOfLastMonth)
        punchAs(userId, "17:30", firstOfLastMonth)
        punchAs(userId, "09:10")

        RouterManager.startAttendanceRecordActivity(app)
        val records = open<AttendanceRecordActivity>(shadowOf(app).nextStartedActivity)
        // Today's one punch at 09:10 is after the 09:00 start, so it shows as late.
        waitFor("today's records") { rows(records) == listOf("09:10 " + app.getString(R.string.late)) }
        val calendar = records.findViewById<CalendarView>(R.id.calendarView)
        // A non-null scheme on the selected day marks it as having records.
        assertNotNull(calendar.selectedCalendar.scheme)

        records.findViewById<View>(R.id.ivPreMonth).performClick()
        waitFor("the records of last month's first day") {
            // 17:30 is before the 18:00 end, so the out punch is rated as leaving early.
            rows(records) == listOf("08:55 " + app.getString(R.string.on_time), "17:30 " + app.getString(R.string.leave_early))
        }
        assertNotNull(calendar.selectedCalendar.scheme)
    }

    @Test
    fun fieldRecordsPagedWithTheirPhotos() {
        repeat(11) { i ->
            backend.attendance.fieldPunches.insert(JsonObject().apply {
                addProperty("companyId", companyId); addProperty("userId", userId)
                addProperty("positionName", "Client $i"); addProperty("positionAddress", "$i Harbour Rd ")
                // Dates run from 11 days ago (i = 0) to yesterday (i = 10), at 10 o'clock plus i
                // minutes; i = 5 gives 10:05 and i = 10 gives 10:10.
                addProperty("date", LocalDate.now().minusDays(11L - i).toString() + " 10:%02d".format(i))
                add("photoId", JsonArray()); add("photos", JsonArray().apply { add("${backend.baseUrl()}files/a$i"); add("${backend.baseUrl()}files/b$i") })
            })
        }
        RouterManager.startFieldAttendanceRecordActivity(app)
        val records = open<FieldAttendanceRecordActivity>(shadowOf(app).nextStartedActivity)
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("the first page") { list.adapter?.itemCount == 10 }
        // The newest punch, i = 10 from yesterday, comes first.
        assertEquals("10:10 Li Lei 10 Harbour Rd Client 10 2", rows(records)[0])
        // Pulling up loads the second page, which holds the one remaining punch.
        pullUp(records)
        waitFor("the second page") { list.adapter!!.itemCount == 11 }

        // The first row has to be laid out again after the scroll before its picture is tapped.
        list.scrollToPosition(0)
        shadowOf(records.mainLooper).idle()
        list.getChildAt(0).findViewById<View>(R.id.ivPic).performClick()
        val images = open<ImageListActivity>(nextIntent(records))
        // Opens on the first of that punch's two photos.
        assertEquals("1/2", images.findViewById<TextView>(R.id.tvPosition).text.toString())
    }
}
