/*
 * Hosts the app's main screen, where a bottom navigation bar switches among four tab fragments
 * that share one frame. Each fragment is created and added only when first touched. The activity
 * is registered with the default EventBus from onCreate to onDestroy. Through it, it receives the
 * sticky VersionResponse that InitService posts, which leads to an optional or forced update
 * download. It also receives the "on_team_changed" event it posts itself at the end of onCreate,
 * which sets which tabs and shortcuts are shown.
 */
package com.renvaria.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.R
import com.renvaria.contacts.ContactsFragment
import com.renvaria.core.parameters.BaseParameters
import com.renvaria.core.response.VersionResponse
import com.renvaria.desktop.DesktopFragment
import com.renvaria.discovery.DiscoveryFragment
import com.renvaria.helper.ShortcutHelper
import com.renvaria.mine.MineFragment
import co.rendara.base.context.AppContextWrapper
import co.rendara.base.event.MessageEvent
import co.rendara.base.kxt.showToast
import co.rendara.base.router.RouterManager
import java.io.File
import kotlinx.android.synthetic.main.activity_index.*
import org.norridor.common.activity.CommonActivity
import org.norridor.common.dialog.DialogHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.StatusBarHelper
import org.norridor.common.kxt.show
import org.norridor.common.util.ApplicationUtils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class IndexActivity : CommonActivity() {

    /**
     * Each tab fragment is built and added to frame_layout on first access only, so a tab never
     * opened or preloaded is never created; later reads return the same instance without another
     * add.
     */
    private val desktopFragment by lazy {
        DesktopFragment().also {
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, it).commit()
        }
    }
    private val discoveryFragment by lazy {
        DiscoveryFragment().also {
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, it).commit()
        }
    }
    private val contactsFragment by lazy {
        ContactsFragment().also {
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, it).commit()
        }
    }
    private val mineFragment by lazy {
        MineFragment().also {
            supportFragmentManager.beginTransaction().add(R.id.frame_layout, it).commit()
        }
    }

    /**
     * Read by onCreate and onMessageEvent to decide whether launcher shortcuts are handled; only
     * this class can change it.
     */
    var openShortcut = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_index)
        EventBus.getDefault().register(this)
        StatusBarHelper.setStatusBarTransparent(this)
        setStatusBarBlackTextMode(true)
        // Returning true lets the tapped item become the selected one.
        bottomNavigationView.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.navigation_desktop -> desktopFragment.show()
                R.id.navigation_discovery -> discoveryFragment.show()
                R.id.navigation_contacts -> contactsFragment.show()
                R.id.navigation_me -> mineFragment.show()
            }
            true
        }
        // With a company id set, the discovery fragment is created and added here, before any tab
        // is picked, so it can start loading early.
        if (BaseParameters.companyId != null) {
            discoveryFragment.preLoadData()
        }
        // A fresh start shows the desktop tab. After a recreation the fragment manager has
        // restored the old fragments, which the lazy properties do not hold, so all of them are
        // removed synchronously with commitNow and the tab is rebuilt from the restored navigation
        // selection.
        if (savedInstanceState == null) {
            desktopFragment.show()
        } else {
            supportFragmentManager.beginTransaction().apply {
                supportFragmentManager.fragments.forEach {
                    remove(it)
                }
                commitNow()
            }
            // Posted so the selection is read after the navigation view has restored its saved
            // state; an unlisted id falls back to the desktop tab.
            bottomNavigationView.post {
                when (bottomNavigationView.selectedItemId) {
                    R.id.navigation_discovery -> discoveryFragment.show()
                    R.id.navigation_contacts -> contactsFragment.show()
                    R.id.navigation_me -> mineFragment.show()
                    else -> desktopFragment.show()
                }
            }
        }
        // Shortcut targets need API 25 or later; for the attendance target the screen opens only
        // when every requested location and storage permission is granted.
        if (openShortcut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            val intent = intent
            when (ShortcutHelper.getTarget(intent)) {
                ShortcutHelper.TARGET_APPROVAL -> RouterManager.startApprovalListActivity(this)
                ShortcutHelper.TARGET_MEETING -> RouterManager.startMeetingActivity(this)
                ShortcutHelper.TARGET_ATTENDANCE ->
                    RxPermissions(this).request(Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe { granted ->
                                if (granted) {
                                    RouterManager.startAttendanceActivity(this, null, null,
                                            0.0, -1, 0, null, null)
                                }
                            }
            }
        }
        // This activity is already registered and the post is on the main thread, so
        // onMessageEvent runs right away and sets the initial tab visibility.
        EventBus.getDefault().post(MessageEvent("on_team_changed"))
    }

    /**
     * The base context is swapped for the one returned by AppContextWrapper before the activity
     * attaches it.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(AppContextWrapper.updateActivityConfiguration(newBase))
    }

    /**
     * Sticky, so a VersionResponse posted before this activity registered is still delivered on
     * registering; removing it at once keeps a recreated activity from showing the dialog again.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun checkNewVersion(versionResponse: VersionResponse) {
        EventBus.getDefault().removeStickyEvent(versionResponse)
        val data = versionResponse.data
        // Nothing is shown unless the response carries both a version number and a download URL.
        if (data == null || data.versionNo == null || data.versionUrl == null) {
            return
        }
        val downloadUrl = data.versionUrl!!
        val versionCode = data.versionNo!!
        //不高于当前版本
        if (!isNewer(versionCode, "2.3.7")) {
            return
        }
        // online 1 offers an optional update whose second button stores the version in
        // ignoreVersion, which InitService checks before posting it again; online 2 forces the
        // update with no second button; any other value shows nothing.
        when (data.online) {
            1 -> {
                NotificationHelper.showSimpleDialog(this, getString(R.string.new_version_update) + versionCode,
                        null, data.updateMsg, getString(R.string.update_immediately),
                        DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                            // A missing size is passed as 0.
                            doDownloadApk(downloadUrl, "tlf.apk", data.size ?: 0L)
                        },
                        getString(R.string.never_remind), Color.LTGRAY,
                        DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                            BaseParameters.ignoreVersion = versionCode
                        }).show()
            }
            2 -> {//强制
                NotificationHelper.showSimpleDialog(this, getString(R.string.discover_new_version) + data.versionNo,
                        null, data.updateMsg, getString(R.string.update_immediately),
                        DialogInterface.OnClickListener { di, _ ->
                            di.dismiss()
                            doDownloadApk(downloadUrl, "tlf.apk", data.size ?: 0L)
                        },
                        null, Color.LTGRAY, null).show()
            }
        }
    }

    /** Compares versions part by part as numbers, so "2.3.10" is newer than "2.3.7". */
    private fun isNewer(version: String, than: String): Boolean {
        // Non-numeric parts count as 0 and the shorter list is padded with 0, e.g. "2.4" against
        // "2.3.7" first differs at index 1 where 4 > 3, giving true, while "2.3" against "2.3.0"
        // never differs and gives false.
        val a = version.split(".").map { it.toIntOrNull() ?: 0 }
        val b = than.split(".").map { it.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            if (a.getOrElse(i) { 0 } != b.getOrElse(i) { 0 }) return a.getOrElse(i) { 0 } > b.getOrElse(i) { 0 }
        }
        return false
    }

    /**
     * Shows a download dialog for the APK and hands the saved file to the installer once the
     * download succeeds; if the file no longer exists a toast is shown instead.
     */
    fun doDownloadApk(versionUrl: String, fileName: String, size: Long) {
        DialogHelper.showDownloadDialog(this, versionUrl, size, null, fileName,
                object : DialogHelper.OnDownloadListener {
            override fun onSuccess(file: File) {
                if (file.exists()) {
                    ApplicationUtils.installApk(this@IndexActivity, file)
                } else {
                    "安装包不存在".showToast()
                }
            }

            override fun onFailure(e: Throwable) {

            }
        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: MessageEvent) {
        when (event.event) {
            "on_team_changed" -> {
                // The contacts and discovery tabs are hidden while companyId is null and shown
                // otherwise.
                val visible = BaseParameters.companyId != null
                bottomNavigationView.menu.findItem(R.id.navigation_contacts).isVisible = visible
                bottomNavigationView.menu.findItem(R.id.navigation_discovery).isVisible = visible
                if (openShortcut && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                    // A companyId of -1 is treated like no company for shortcuts, although the
                    // tabs above stay visible for it.
                    if (BaseParameters.companyId == null || BaseParameters.companyId == -1L) {
                        ShortcutHelper.hideAllShortcut()
                    } else {
                        ShortcutHelper.initShortcut()
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
    }
}
