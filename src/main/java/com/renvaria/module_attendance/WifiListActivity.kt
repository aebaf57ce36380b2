/*
 * Shows the Wi-Fi entries fetched from the server as a list, and pre-checks those whose ids match
 * the entries the caller passed in. The adapter is built lazily on first use and wired to the
 * RecyclerView at that moment. Each row has a delete action that asks for confirmation, calls the
 * server and removes the row on success. Adding goes through a location-permission request,
 * turning Wi-Fi on and launching WifiAddingListActivity; on an OK result the checked rows are kept
 * and the list is fetched again. Every finish returns the checked rows as an OK result.
 */
package com.renvaria.module_attendance

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.wifi.WifiManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast
import co.rendara.base.activity.BaseToolbarActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.renvaria.core.http.AttendanceInterface
import com.renvaria.core.http.callback.BaseRequestCallback
import com.renvaria.core.model.WifiDataModel
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.adapter.WiFiAdapter
import kotlinx.android.synthetic.main.activity_wifi_list.*
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.NotificationHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.common.widget.RecyclerViewItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net
import rx_activity_result2.RxActivityResult
import java.io.Serializable

class WifiListActivity : BaseToolbarActivity() {


    companion object {
        private const val CHECK_ENABLE_KEY = "check_enable"
        private const val WIFI_DATA_KEY = "wifi_data"

        /**
         * Both extras are always put. With the defaults, no ids are pre-checked and the adapter
         * receives false.
         */
        fun initIntent(context: Context, wifiData: ArrayList<WifiDataModel>? = null, checkEnable: Boolean = false): Intent {
            return Intent(context, WifiListActivity::class.java)
                .putExtra(WIFI_DATA_KEY, wifiData)
                .putExtra(CHECK_ENABLE_KEY, checkEnable)
        }

        fun getData(intent:Intent): ArrayList<WifiDataModel>? {
            return intent.getParcelableArrayListExtra<WifiDataModel>(WIFI_DATA_KEY)
        }
    }

    var wifiData: ArrayList<WifiDataModel>? = null

    /**
     * Built on first access, which can only come after setContentView in onCreate, because the
     * synthetic recyclerView lookup needs the inflated layout. The adapter, layout manager and
     * spacing decoration are attached once, at that moment.
     */
    private val wifiAdapter: WiFiAdapter by lazy {
        val enable = intent.getBooleanExtra(CHECK_ENABLE_KEY, false)
        WiFiAdapter(enable).also {
            recyclerView.adapter = it
            recyclerView.layoutManager = LinearLayoutManager(this)
            // Configured but never attached to the list
            var temp = DividerItemDecoration(this, 1)
            temp.setFirstVisible(true)
            temp.drawable = ContextCompat.getDrawable(this, R.drawable.divider_vertical_1dp)

            // Adds 14dp of transparent space between rows, and after the last row too.
            recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this@WifiListActivity)
                .thickness(DensityHelper.dip2px(this@WifiListActivity, 14f).toInt())
                .color(Color.TRANSPARENT)
                .lastLineVisible(true)
                .create())

            (it as WiFiAdapter).setOnDeletionClickListener(object : WiFiAdapter.OnDeletionClickListener {
                override fun onClicked(view: View, position: Int) {
                    val item = it.data[position]
                    NotificationHelper.showHintDialog(
                        this@WifiListActivity,
                        getString(R.string.delete_the_wifi_or_not)
                    ) {
                        // The item is taken when the row is tapped, and its row is only removed
                        // once the server call succeeds.
                        Net.getService(Service::class.java)
                            .deleteWifi(item.id)
                            .compose(RxSchedulersHelper.network())
                            .subscribe(object : BaseNetworkObserver<BaseNetworkRequest>() {
                                override fun onSuccess(t: BaseNetworkRequest) {
                                    // The row is found again by id rather than by the tapped
                                    // position, because rows may shift while the request runs. If
                                    // the id is gone, nothing is removed.
                                    val index = it.data.indexOfFirst { d -> d.id == item.id }
                                    if (index >= 0) it.removeData(index)
                                }
                            })
                    }
                }
            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_list)
        title = getString(R.string.add_wifi)
        initCenterTitle(getString(R.string.add_wifi))
        setNavigationIcon(R.drawable.ic_close_16dp)
        setBorderEnable(false)

        tvAddWifi.setOnClickListener {
            RxPermissions(this)
                .request(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { grant ->
                    if (grant) {
                        // The adding screen opens only when the permission is granted and the
                        // system reports Wi-Fi enabled, and it gets a copy of the current rows. A
                        // denied permission does nothing.
                        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
                        if (wifiManager.setWifiEnabled(true)) {
                            RxActivityResult.on(this)
                                .startIntent(WifiAddingListActivity.initIntent(this, ArrayList(wifiAdapter.data)))
                                .subscribe {
                                    if (it.resultCode() == Activity.RESULT_OK) {
                                        // The kept selection comes from this screen's adapter, not
                                        // from the returned intent. The refetch then re-checks
                                        // server rows that have those ids.
                                        wifiData = ArrayList(wifiAdapter.data.filter {
                                            it.isChecked
                                        })
                                        getWifiData()
                                    }
                                }
                        } else {
                            Toast.makeText(this, getString(R.string.wifi_is_not_open), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
        }
        // Seeds the ids to pre-check from the launching intent before the first fetch, so
        // getWifiData can mark them.
        wifiData = getData(intent)
        getWifiData()
    }

    private fun getWifiData() {
        AttendanceInterface.getWifi(object : BaseRequestCallback<List<WifiDataModel>>() {
            override fun onSuccess(t: List<WifiDataModel>) {
                // Each server row is compared with every kept entry. For example, server ids 1, 2
                // and 3 with kept id 2 mark only row 2. Unmatched rows keep the isChecked value
                // they arrived with, and a null wifiData marks nothing.
                t.forEach {
                    wifiData?.forEach { temp ->
                        if (it.id == temp?.id) {
                            it.isChecked = true
                        }
                    }
                }
                wifiAdapter.setData(t)
            }
        })
    }

    override fun finish() {
        // Runs on every finish, so the caller always gets RESULT_OK with the checked rows, which
        // may be an empty list.
        setResult(Activity.RESULT_OK, Intent().putExtra(WIFI_DATA_KEY, ArrayList(wifiAdapter.data.filter { it.isChecked }) as Serializable))
        super.finish()
    }
}
