/*
 * Base fixture for the attendance tests. Before each test it signs a user in, builds a company
 * with a top-level department on the backend, makes that user a joined manager and grants the
 * permissions the screens ask for. The helpers then seed backend records in the JSON shapes the
 * app sends (shifts, Wi-Fi networks, places), fix the backend's clock and punch through the app's
 * own network service as any user. Other helpers fake the device's GPS fix, its reverse-geocoding
 * results and its Wi-Fi connection. openPunchScreen, child and back move between screens the way
 * the app does, while rows and list read what a screen lists.
 */
package com.renvaria.attendance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import backend.TeamRoutes
import co.rendara.base.router.RouterManager
import com.baidu.mapapi.AddressSearch
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renvaria.R
import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.model.FieldAttendanceModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AttendanceInfoResponse
import com.renvaria.core.response.AttendanceStatusResponse
import com.renvaria.core.service.Service
import com.renvaria.module_attendance_cn.AutoNaviAttendanceActivity
import com.renvaria.test.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.kxt.toDoubleExact
import org.norridor.common.kxt.toIntExact
import org.norridor.net.http.Net
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.time.Clock
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.util.Locale

/** A team with a signed-in manager, and the device's location and Wi-Fi, for the attendance jobs. */
abstract class AttendanceTest : AppTest() {

    /**
     * Set by team() before each test; the helpers read them to tie every record to this user and
     * company.
     */
    var userId = 0L
    var companyId = 0L

    /**
     * Runs before each test of every subclass, so every test starts with this team and manager.
     */
    @Before
    fun team() {
        userId = signIn().get("id").asLong
        val company = backend.teams.companies.insert(JsonObject().apply { addProperty("name", "Acme"); addProperty("ownerId", userId) })
        companyId = company.get("id").asLong
        // parentId 0 places the department at the top of the company's tree.
        backend.teams.departments.insert(JsonObject().apply { addProperty("companyId", companyId); addProperty("name", "Acme"); addProperty("parentId", 0) })
        backend.teams.join(companyId, userId, TeamRoutes.JOINED, true)
        // The backend reads the user's currentCompany to know which company the calls act on.
        backend.accounts.users.get(userId).addProperty("currentCompany", companyId)
        // The app reads the company and the manager flag from BaseParameters rather than from the
        // backend, so both sides are set.
        BaseParameters.companyId = companyId
        BaseParameters.companyName = "Acme"
        BaseParameters.setManager(true)
        // Location is needed for the punch screen; storage and camera are needed for the field
        // punch photos.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /** Another member of the team. */
    fun member(name: String, mobile: String): Long {
        val user = backend.accounts.users.insert(JsonObject().apply {
            addProperty("mobile", mobile); addProperty("areaCode", "86"); addProperty("name", name); addProperty("currentCompany", companyId)
        })
        // Members join with false as the last argument, where the manager in team() passes true.
        backend.teams.join(companyId, user.get("id").asLong, TeamRoutes.JOINED, false)
        return user.get("id").asLong
    }

    /** A shift as the editor saves it: every day a working day, one time slot. */
    fun shift(name: String, members: List<Long>, wifi: JsonObject? = null, place: String? = null,
              begin: String = "09:00", end: String = "18:00", beforeTime: Int = 0): JsonObject =
        backend.attendance.shifts.insert(JsonObject().apply {
            addProperty("companyId", companyId); addProperty("className", name); addProperty("status", true)
            // timeList is a list of groups, each a list of slots; here it is one group holding one
            // slot, e.g. [[{"begin":"09:00","end":"18:00"}]].
            add("timeList", JsonArray().apply { add(JsonArray().apply { add(JsonObject().apply { addProperty("begin", begin); addProperty("end", end) }) }) })
            add("workdayList", JsonArray().apply {
                // workdayList holds one object with a flag for every weekday plus beforeTime;
                // PunchTest's beforeTime 60 with a 09:00 start makes the backend refuse a 07:30
                // punch as before 08:00.
                add(JsonObject().apply { listOf("mon", "tue", "wed", "thu", "fri", "sat", "sun").forEach { addProperty(it, true) }; addProperty("beforeTime", beforeTime) })
            })
            add("members", JsonArray().apply { members.forEach { add(it) } })
            // Stays an empty array when no network is given; otherwise it holds the network's
            // backend id, not its MAC.
            add("wifiIds", JsonArray().apply { wifi?.let { add(it.get("id")) } })
            // positionArray is stored as the JSON string place() builds, and it is left out for a
            // shift without a place.
            place?.let { addProperty("positionArray", it) }
            // Dated by the backend's own clock, not the device's.
            addProperty("createDate", backend.attendance.clock.millis())
        })

    fun wifi(name: String, mac: String): JsonObject = backend.attendance.wifis.insert(JsonObject().apply {
        addProperty("companyId", companyId); addProperty("name", name); addProperty("mac", mac)
    })

    /**
     * Coordinates go in as quoted strings and the range as a number, e.g. place("HQ", 31.2304,
     * 121.4737, 300) yields one entry with "latitude":"31.2304" and "attendanceRange":300.
     */
    fun place(name: String, latitude: Double, longitude: Double, range: Int) =
        """[{"name":"$name","address":"1 Main St","latitude":"$latitude","longitude":"$longitude","attendanceRange":$range}]"""

    /** Sets the server's clock to the time of the day. */
    fun at(time: String, day: LocalDate = LocalDate.now()) {
        // Only the backend's clock is fixed; the device keeps its own time. at("08:50") fixes it
        // at 08:50 local time on the given day, which is today by default.
        val zone = ZoneId.systemDefault()
        backend.attendance.clock = Clock.fixed(day.atTime(LocalTime.parse(time)).atZone(zone).toInstant(), zone)
    }

    /** A punch of the user through the app's call, at the time of the day. */
    fun punchAs(user: Long, time: String, day: LocalDate = LocalDate.now()) = asUser(user) {
        at(time, day)
        // blockingFirst waits for the response, so the punch is stored before punchAs returns.
        assertEquals(200, Net.getService(Service::class.java).attend(companyId).blockingFirst().status)
    }

    /** A field punch of the user through the app's call, at the time of the day. */
    fun fieldPunchAs(user: Long, time: String, place: String) = asUser(user) {
        at(time)
        // A fixed street address and fixed coordinates; only the place name varies.
        val position = FieldAttendanceModel.Position(place, "9 Harbour Rd", 31.24, 121.49).toString()
        Net.getService(Service::class.java).fieldClock(RequestBodyHelper.createJsonBody(FieldAttendanceModel(null, position, null))).blockingFirst()
    }

    private fun asUser(user: Long, call: () -> Unit) {
        // The finally block restores the previous token even when the call throws, so a failed
        // punch does not leave the test signed in as another user.
        val token = BaseParameters.token
        // Logs the user in on the backend directly to get a token for the app's calls.
        BaseParameters.token = backend.accounts.login(backend.accounts.users.get(user)).get("token").asString
        try {
            call()
        } finally {
            BaseParameters.token = token
        }
    }

    /** Opens the punch screen as the Desk tab does, with what getAttendanceInfo and getAttendanceStatus answer. */
    fun openPunchScreen(): AutoNaviAttendanceActivity {
        var info: AttendanceInfoResponse.Data? = null
        var status: AttendanceStatusResponse.Data? = null
        // Both requests are in flight together; each callback only stores its answer, and the wait
        // below needs both answers.
        AttendanceInterface.getAttendanceInfo(object : BaseRequestCallback<AttendanceInfoResponse.Data>() {
            override fun onSuccess(t: AttendanceInfoResponse.Data) { info = t }
        })
        AttendanceInterface.getAttendanceStatus(object : BaseRequestCallback<AttendanceStatusResponse.Data>() {
            override fun onSuccess(t: AttendanceStatusResponse.Data) { status = t }
        })
        waitFor("the attendance info") { info != null && status != null }
        info!!.let {
            // A missing range becomes 0.0 and a missing next type becomes -1 before the values go
            // to the router, as the Desk tab passes them.
            RouterManager.startAttendanceActivity(app, it.latitude?.toDoubleExact(), it.longitude?.toDoubleExact(),
                    it.attendanceRange?.toDoubleExact() ?: 0.0, it.type.toIntExact(-1),
                    status?.nextType?.toIntExact(-1) ?: -1, status?.signTime, it.attendanceWifiList)
        }
        // The router starts the screen from the application context, so its intent is taken from
        // the application's queue.
        return open(shadowOf(app).nextStartedActivity)
    }

    /** The device's location fix (GPS). */
    fun locate(latitude: Double, longitude: Double) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The GPS provider has to be enabled for the simulated fix below to reach listeners.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            this.latitude = latitude; this.longitude = longitude; accuracy = 10f; time = System.currentTimeMillis()
        })
    }

    /** What reverse geocoding finds at any point: places (name, address, latitude, longitude). */
    fun places(vararg places: Address) = shadowOf(AddressSearch.geocoder()).setFromLocation(places.toList())

    fun address(name: String, line: String, latitude: Double, longitude: Double) = Address(Locale.CHINA).apply {
        featureName = name; setAddressLine(0, line); this.latitude = latitude; this.longitude = longitude
    }

    /** The device joins the Wi-Fi network with the BSSID, and says so. */
    fun connectWifi(bssid: String) {
        val manager = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Setting the BSSID alone announces nothing; the broadcast tells registered receivers the
        // device is now connected over Wi-Fi.
        shadowOf(manager).setConnectionInfo(ShadowWifiInfo.newInstance().also { shadowOf(it).setBSSID(bssid) })
        app.sendBroadcast(Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)))
    }

    /** The toolbar's action: a text button, or the blue button inside a layout. */
    fun toolbarAction(activity: Activity): View =
        activity.findViewById<Toolbar>(R.id.tbNavigation).menu.findItem(R.id.menu_item).actionView.let { if (it is ViewGroup) it.getChildAt(0) else it }

    /**
     * Opens the activity the parent last started, typed as the caller asks.
     */
    fun <T : Activity> child(parent: Activity): T = open(nextIntent(parent))

    /** Hands the finished child's result to the screen that started it. */
    fun back(parent: Activity, child: Activity) {
        // Only a finishing child has a result to hand back.
        assertTrue(child.isFinishing)
        shadowOf(parent).receiveResult(child.intent, shadowOf(child).resultCode, shadowOf(child).resultIntent)
        // Idles the main looper so that anything posted while the parent handled the result has
        // run before the test reads the screen.
        shadowOf(parent.mainLooper).idle()
    }

    /**
     * Defaults to the screens' common list id; pass another id for lists that use a different one.
     */
    fun list(activity: Activity, id: Int = R.id.recyclerView): RecyclerView = activity.findViewById(id)

    /** The texts of a list's rows, one string each. */
    fun rows(activity: Activity, id: Int = R.id.recyclerView) = activity.findViewById<RecyclerView>(id).let { list ->
        (0 until list.childCount).map { visibleTexts(list.getChildAt(it)).joinToString(" ") }
    }
}
