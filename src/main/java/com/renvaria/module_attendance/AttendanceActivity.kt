/*
 * An abstract attendance screen that shows whether the user can clock in and runs the clock-in
 * buttons, using values from the launch intent's extras and from WiFi broadcasts. onCreate sets up
 * the layout, the two tabs, a one-second clock ticker and the first status. Subclasses supply the
 * map view, map setup, tab switching, field attendance and the presenter. Status changes go
 * through refreshStatus, which sets the hint through setupStatusHint and the button through
 * setupSignBtn. The presenter is made on first use and reports back through onAttendSuccess and
 * onGetFieldClockTimesSuccess. The EventBus registration and the receiver set up in onCreate are
 * released in onDestroy.
 */
package com.renvaria.module_attendance

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.Parcelable
import android.support.annotation.ColorRes
import android.support.annotation.DrawableRes
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.drawable.DrawableCompat
import android.support.v7.widget.CardView
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher

import co.rendara.base.activity.BaseToolbarActivity
import co.rendara.base.event.MessageEvent
import co.rendara.base.router.RouterManager

import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.renvaria.core.model.WifiDataModel
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.AttendanceResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.DensityHelper
import org.norridor.common.view.ActionMenuView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@SuppressLint("MissingPermission")
abstract class AttendanceActivity: BaseToolbarActivity(), AttendanceContract.View {

    /**
     * A (0.0, 0.0) value is read throughout as "no center coordinate", which switches status
     * checks to WiFi mode.
     */
    data class CustLatLng(val latitude: Double,val longitude: Double)

    /**
     * Stays null until the first call to the private getAttendancePresenter(); after that it is
     * reused.
     */
    private var attendancePresenter: AttendanceContract.Presenter? = null

    companion object {
        /**
         * These match the src values that refreshStatus checks (1 for WiFi, 2 for location),
         * though the calls pass literals.
         */
        const val STATUS_SRC_WIFI = 1
        const val STATUS_SRC_LOC = 2
    }

    /**
     * The first call builds the presenter through the subclass factory, with this activity as its
     * view, and caches it. Later calls return the same instance.
     */
    private fun getAttendancePresenter(): AttendanceContract.Presenter?{
        if (attendancePresenter == null)
            attendancePresenter = getAttendancePresenter(this)
        return attendancePresenter
    }

    /**
     * The broadcast receiver sets this back to true whenever the network state does not show a
     * connection to an attendance WiFi network.
     */
    protected var first = true

    abstract fun getAttendancePresenter(view: AttendanceContract.View): AttendanceContract.Presenter

    /**
     * Runs on the main thread. The screen closes on a settings change because everything it shows
     * is read from the launch intent's extras, which would then be out of date.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.event) {
            "on_attendance_setting_changed" -> {
                finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must match the unregister in onDestroy, or this activity stays held by the default bus.
        EventBus.getDefault().register(this)

        setContentView(R.layout.activity_attendance)

        setTitle(null)
        setBorderEnable(false)

        findViewById<CardView>(R.id.layout_map).addView(getMapView())

        // The attendance card appears only when a company id is set and info_type is 3 or 4.
        // Otherwise the setup hint appears: a manager gets a button to open settings, and everyone
        // else gets a contact-admin message. For example, a missing info_type gives -1, which
        // shows the hint.
        if (BaseParameters.companyId != null && intArrayOf(4, 3).contains(getAttendanceInfoType())) {
            findViewById<LinearLayout>(R.id.layout_set_hint).visibility = View.GONE
            findViewById<CardView>(R.id.cardView).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_set_hint).visibility = View.VISIBLE
            findViewById<CardView>(R.id.cardView).visibility = View.GONE
            if (BaseParameters.isManager()) {
                findViewById<Button>(R.id.btnSetAttendance).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvNotSetHint).text = getString(R.string.attendance_not_set)
                findViewById<Button>(R.id.btnSetAttendance).setOnClickListener {
                    RouterManager.startAttendanceSettingActivity(this)
                }
            }
            else {
                findViewById<Button>(R.id.btnSetAttendance).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.tvNotSetHint).text = getString(R.string.attendance_not_set_please_contact_admin)
            }
        }


        // These strings are the values of WifiManager.NETWORK_STATE_CHANGED_ACTION and
        // WIFI_STATE_CHANGED_ACTION, the actions the receiver compares against.
        val filter = IntentFilter()
        filter.addAction("android.net.wifi.STATE_CHANGE")
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED")

        registerReceiver(broadcastReceiver, filter)

        //setup tab
        val mTitles = arrayOf(getString(R.string.my_attendance),getString(R.string.field_attendance))
        // Each tab has only a title. Icon id 0 means no icon.
        val mTabEntities = ArrayList<CustomTabEntity>()
        for (title in mTitles) {
            mTabEntities.add(object : CustomTabEntity {
                override fun getTabTitle(): String? {
                    return title
                }

                override fun getTabSelectedIcon(): Int {
                    return 0
                }

                override fun getTabUnselectedIcon(): Int {
                    return 0
                }

            })
        }

        findViewById<CommonTabLayout>(R.id.tabLayout).setTabData(mTabEntities)


        //tab change listener
        findViewById<CommonTabLayout>(R.id.tabLayout).setOnTabSelectListener(object : OnTabSelectListener {
            // Each switcher flips to its other child with showNext, so the three switchers stay in
            // step only while every selection swaps tabs. Reselecting a tab goes to onTabReselect
            // and flips nothing. Tab 1 also asks the presenter for today's field clock-in count.
            override fun onTabSelect(position: Int) {
                tabSwitch(position)
                if (position == 1){
                    getAttendancePresenter()?.getFieldClockTimes(uniqueCode)
                }
                findViewById<ViewSwitcher>(R.id.vsHeader).showNext()
                findViewById<ViewSwitcher>(R.id.vsAttendance).showNext()
                findViewById<ViewSwitcher>(R.id.vsAttendanceRecord).showNext()
            }

            override fun onTabReselect(position: Int) {

            }
        })

        findViewById<TextView>(R.id.tvCompanyName).text = BaseParameters.companyName

        Log.d("TAG", "AttendanceActivity:" + getNextType())

        // A 24-hour pattern, so 2:05 pm shows as "14:05".
        val sdf = SimpleDateFormat("HH:mm", Locale.CHINA)

        findViewById<Button>(R.id.btnFieldAttendance).text = sdf.format(Calendar.getInstance().time) + "    " + getString(R.string.sign)


        // Emits at once and then every second, and updates the labels on the main thread. The main
        // button is skipped when info_type is 3 or next_type is 2, so the "not work" and
        // "completed" labels from setupSignBtn are not overwritten. The disposable goes to
        // addDisposable for cleanup.
        val disposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val time = sdf.format(Calendar.getInstance().time)
                    if ((getAttendanceInfoType() != 3) && (getNextType() != 2)) {
                        findViewById<Button>(R.id.btnAttendance).text = time + " " + getNextTypeStr()
                    }

                    findViewById<Button>(R.id.btnFieldAttendance).text = time + "    " + getString(R.string.sign)
                }
        addDisposable(disposable)

        // without a center coordinate the status comes from WiFi, otherwise from location
        val status = if (centerLatLng?.latitude == 0.0 && centerLatLng?.longitude == 0.0) 1 else 2

        // Always starts as "not in range". Only the WiFi receiver, or a subclass calling
        // refreshStatus, can later switch it to in range.
        refreshStatus(src = status, isAttendance = false)

        // The button can only be clicked when setupSignBtn has enabled it. The result returns
        // through onAttendSuccess.
        findViewById<Button>(R.id.btnAttendance).setOnClickListener {
            val sdf2 = SimpleDateFormat("HH:mm", Locale.CHINA)
            val currentTime = sdf2.format(Calendar.getInstance().time)
            Log.e("TAG", "nextType=" + getNextType() + ",signTime=" + getSignTime() + ",curTime=" + currentTime)
            getAttendancePresenter()?.attend(uniqueCode)
        }

        findViewById<Button>(R.id.btnAttendanceRecord).setOnClickListener {
            RouterManager.startAttendanceRecordActivity(this)
        }

        findViewById<Button>(R.id.btnFieldAttendance).setOnClickListener {
            fieldAttendanceClick()
        }
        findViewById<Button>(R.id.btnFieldAttendanceRecord).setOnClickListener {
            RouterManager.startFieldAttendanceRecordActivity(this)
        }

        // Runs last, after the map view was added to layout_map.
        initMap(savedInstanceState)
    }

    abstract fun fieldAttendanceClick()

    abstract fun initMap(savedInstanceState: Bundle?)

    abstract fun tabSwitch(tabPosition: Int)

    abstract fun getMapView(): View?

    protected var centerLatLng: CustLatLng? = null
        get() {
            // Built once from the latitude and longitude extras, each defaulting to 0.0. With no
            // extras it becomes (0.0, 0.0), which means WiFi mode.
            if (field == null)
                field = CustLatLng(
                        latitude = intent.getDoubleExtra("latitude",0.0),
                        longitude = intent.getDoubleExtra("longitude",0.0))
            return field
        }

    protected fun setLocationText(location: String?){
        findViewById<TextView>(R.id.tvLocation).text = location
    }

    /**
     * Closes the screen when the dialog's callback runs.
     */
    fun showAttendanceResDialog(address: String, time: String){
        DialogHelper.showAttendanceResDialog(this, address, time
        ) {
            finish()
        }
    }

    /**
     * src 1 uses the WiFi icon, src 2 the location icon, and any other value shows empty text with
     * the location icon. Being in range gives green and enables the button; otherwise the hint is
     * yellow. Example: src=2 and isAttendance=false give a yellow "not in range" hint with the
     * location icon and a disabled sign button.
     */
    protected fun refreshStatus(src: Int, isAttendance: Boolean){
        val sbStr: String
        val bga: Boolean

        if (src == 1){
            // status from WiFi
            if (isAttendance){
                sbStr = getString(R.string.you_are_already_in_the_attendance_range)
                bga = true
                setupStatusHint(R.color.Color_LibBase_34C501,sbStr,R.drawable.ic_wifi_12dp)
            }else {
                sbStr = getString(R.string.not_in_the_attendance_range_right_now)
                bga = false
                setupStatusHint(R.color.Color_LibBase_Yellow,sbStr,res = R.drawable.ic_wifi_12dp)
            }
        }else if (src == 2){
            // status from location
            if (isAttendance){
                sbStr = getString(R.string.you_are_already_in_the_attendance_range)
                bga = true
                setupStatusHint(R.color.Color_LibBase_34C501,sbStr,R.drawable.ic_loc_10dp)
            }else {
                sbStr = getString(R.string.not_in_the_attendance_range_right_now)
                bga = false
                setupStatusHint(R.color.Color_LibBase_Yellow,sbStr,res = R.drawable.ic_loc_10dp)
            }
        } else{
            sbStr = ""
            bga = false
            setupStatusHint(R.color.Color_LibBase_Yellow,sbStr,res = R.drawable.ic_loc_10dp)
        }

        setupSignBtn(getNextType(),bga)

    }

    /**
     * The checks run in order. info_type 3 shows "not work", disabled. next_type 2 shows
     * "completed", disabled. Anything else shows the time plus the next action, enabled only if
     * enable is true. Example: next_type 0 at 09:00 while in range gives "09:00 sign out",
     * enabled.
     */
    private fun setupSignBtn(nextType: Int, enable: Boolean) {
        var text = false
        val sbStr: String
        val sdf = SimpleDateFormat("HH:mm", Locale.CHINA)
        val curTime = sdf.format(Calendar.getInstance().time)
        if (getAttendanceInfoType() == 3) {
            sbStr = getString(R.string.not_work)
        } else if (nextType == 2) {
            sbStr = getString(R.string.attendance_completed)
        } else {
            sbStr = curTime + " " + getNextTypeStr()
            text = enable
        }

        findViewById<Button>(R.id.btnAttendance).text = sbStr
        findViewById<Button>(R.id.btnAttendance).isEnabled = text
    }

    /**
     * The color sets both the text and the icon tint. Bounds must be set by hand because
     * setCompoundDrawables uses the drawable's current bounds. The !! throws if the drawable
     * resource cannot be loaded.
     */
    protected fun setupStatusHint(@ColorRes colorRes: Int, text: String, @DrawableRes res: Int) {
        val color = ContextCompat.getColor(this,colorRes)
        findViewById<TextView>(R.id.tvStatus).setTextColor(color)
        val drawable = ContextCompat.getDrawable(this@AttendanceActivity,res)

        findViewById<TextView>(R.id.tvStatus).text = text

        drawable!!.setBounds(0,0,drawable.intrinsicWidth,drawable.intrinsicHeight)
        findViewById<TextView>(R.id.tvStatus).setCompoundDrawables(drawable, null, null, null)
        DrawableCompat.setTint(findViewById<TextView>(R.id.tvStatus).compoundDrawables[0],color)
    }

    /**
     * Returns -1 when the extra is missing, which matches neither 3 nor 4.
     */
    private fun getAttendanceInfoType(): Int {
        return intent.getIntExtra("info_type", -1)
    }

    /**
     * Returns -1 when the extra is missing, which setupSignBtn treats like a normal sign-in state.
     */
    private fun getNextType(): Int {
        return intent.getIntExtra("next_type", -1)
    }

    override fun onGetFieldClockTimesSuccess(fieldAttendanceTimes: Int) {
        findViewById<TextView>(R.id.tvFieldAttendanceTimes).text = getString(R.string.sign_in_x_times_today, fieldAttendanceTimes)
    }

    /**
     * 0 maps to sign out, and 1 and 3 map to sign in. Every other value, including 2 and a missing
     * -1, gives the sign-in-completed label.
     */
    private fun getNextTypeStr(): String {
        return when (getNextType()) {
            0 -> {
                getString(R.string.sign_out_btn)
            }
            1 -> {
                getString(R.string.sign_in_btn)
            }
            3 -> {
                getString(R.string.sign_in_btn)
            }
            else -> getString(R.string.sign_in_completed)
        }
    }

    private fun getSignTime(): String? {
        return intent.getStringExtra("sign_time")
    }

    /**
     * A null time shows as an empty string. Dismissing the dialog finishes the activity.
     */
    override fun onAttendSuccess(attendance: AttendanceResponse.Data) {
        DialogHelper.showAttendanceResDialog(this, getString(R.string.sign_within_the_company_scope), attendance.time?:""
        ) {
            finish()
        }
    }

    /**
     * Releases both registrations made in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        unregisterReceiver(broadcastReceiver)
    }

    /** Returns the BSSID of the currently connected WiFi network, if any. */
    private fun getConnectWifiBSSID(): String?{
        // Uses the application context to get the WiFi service. A null connection info gives a
        // null BSSID.
        val wifimanager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiinfo =  wifimanager.connectionInfo
        return wifiinfo?.bssid
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.menu_attendance, menu)

        // The non-null cast needs the setting item to exist and to carry an ActionMenuView. Clicks
        // on this view open settings directly, without going through onOptionsItemSelected.
        // Padding is 13dp on each side, with 2dp extra on the right.
        val menuSetting = menu?.findItem(R.id.menu_item_setting)?.actionView as ActionMenuView
        menuSetting.apply {
            setImageResource(R.drawable.ic_setting_22dp)
            val paddingPt = DensityHelper.dip2px(this@AttendanceActivity,13f).toInt()
            setPadding(paddingPt,paddingPt,paddingPt + DensityHelper.dip2px(this@AttendanceActivity,2f).toInt(),paddingPt)
            setOnClickListener {
                RouterManager.startAttendanceSettingActivity(this@AttendanceActivity)
            }
        }
        return super.onCreateOptionsMenu(menu)

    }

    /**
     * Any RESULT_OK, whatever the request code, closes the screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            finish()
        }
    }

    /**
     * Only managers see the setting and statistics items. Everyone else has them hidden.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.menu_item_setting)?.apply {
            isVisible = BaseParameters.isManager()
        }

        menu?.findItem(R.id.menu_item_statistics)?.apply {
            isVisible = BaseParameters.isManager()
        }

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_item_setting -> {

            }
            R.id.menu_item_statistics -> {
                RouterManager.startAttendanceStatisticsActivity(this)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * When connected to a WiFi network whose BSSID is in the wifi_data list, the status becomes
     * WiFi in range. Otherwise first is reset, and "WiFi not in range" is shown only when there is
     * no center coordinate, so location mode keeps its current status.
     */
    private val broadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (WifiManager.WIFI_STATE_CHANGED_ACTION == intent.action) {
                intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)
            }

            if (WifiManager.NETWORK_STATE_CHANGED_ACTION == intent.action) {
                val info = intent.getParcelableExtra<Parcelable>(WifiManager.EXTRA_NETWORK_INFO)
                if (info != null) {
                    val state = info as NetworkInfo
                    if (state.isConnected && this@AttendanceActivity.isWifiConnected()) {
                        refreshStatus(src = 1, isAttendance = true)
                    } else {
                        first = true
                        if (centerLatLng?.latitude == 0.0 && centerLatLng?.longitude == 0.0)
                        refreshStatus(src = 1,isAttendance = false)
                    }
                }
            }
        }



    }

    /**
     * Compares the connected BSSID with each entry's MAC using exact string equality and stops at
     * the first match. A missing wifi_data extra gives false. The BSSID is fetched again on every
     * loop pass.
     */
    protected fun isWifiConnected(): Boolean{
        val wifiDataModels = intent.getParcelableArrayListExtra<WifiDataModel>("wifi_data")

        //found attendance wifi
        var isAttendance = false
        wifiDataModels?.let {
            for (wifiData in wifiDataModels) {

                if (wifiData?.MAC == getConnectWifiBSSID()) {

                    isAttendance = true
                    break
                }
            }
        }
        return isAttendance
    }
}
