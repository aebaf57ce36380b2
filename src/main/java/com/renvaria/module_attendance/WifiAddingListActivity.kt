/*
 * Lists the Wi-Fi networks from the device's most recent scan, flags the one it is connected to,
 * and uploads the networks the user selects. Callers build the launch intent with initIntent.
 * onCreate maps each scan result to a WifiDataModel and hands the list to the lazily built
 * adapter. The toolbar's confirm button posts the selected items as a JSON WifiListModel, then
 * returns RESULT_OK and closes once the server accepts them.
 */
package com.renvaria.module_attendance

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.renvaria.core.model.WifiDataModel
import com.renvaria.core.model.WifiListModel
import com.renvaria.core.service.Service
import com.renvaria.module_attendance.adapter.WiFiAddingAdapter
import kotlinx.android.synthetic.main.activity_wifi_adding_list.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.RequestBodyHelper
import org.norridor.common.helper.RxSchedulersHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.DividerItemDecoration
import org.norridor.net.base.BaseNetworkRequest
import org.norridor.net.http.BaseNetworkObserver
import org.norridor.net.http.Net

class WifiAddingListActivity : BaseToolbarActivity() {

    /**
     * Must first be touched after setContentView, because it configures recyclerView from the
     * inflated layout; onCreate's setData call is that first access.
     */
    private val wifiAdapter: WiFiAddingAdapter by lazy {
        val adapter = WiFiAddingAdapter()
        recyclerView.adapter = adapter
        recyclerView.layoutManager = LinearLayoutManager(this)
        val dividerItemDecoration = DividerItemDecoration(this, LinearLayoutManager.VERTICAL)
        dividerItemDecoration.setFirstVisible(true)
        // 14dp is converted to pixels and used as both the left and right inset of each divider.
        val margin = DensityHelper.dip2px(this, 14f).toInt()
        dividerItemDecoration.marginStart = margin
        dividerItemDecoration.marginEnd = margin
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical_1dp))
        recyclerView.addItemDecoration(dividerItemDecoration)
        adapter.setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener{
            override fun onClicked(v: View?, position: Int) {

            }
        })
        adapter
    }
    companion object {
        private const val DATA_KEY = "data"
        /**
         * Packs the list as a parcelable extra; getData reads it back under the same DATA_KEY.
         */
        fun initIntent(context: Context, data: ArrayList<WifiDataModel>): Intent{
            return Intent(context, WifiAddingListActivity::class.java).putExtra(DATA_KEY, data)
        }
        fun getData(intent: Intent): ArrayList<WifiDataModel>{
            return intent.getParcelableArrayListExtra(DATA_KEY)
        }

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wifi_adding_list)
        initCenterTitle(getString(R.string.add_wifi))
        setBorderEnable(false)
        setNavigationIcon(R.drawable.ic_close_16dp)
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Only reads results the system already holds, since no scan is started here; an empty
        // result gives an empty list.
        val scanResults = wifiManager.scanResults
        var bssid = getConnectWifiBSSID()
        val allWifiList = intent.getParcelableArrayListExtra<WifiDataModel>(DATA_KEY)
        wifiAdapter.setData(
                scanResults.map {
                    val wifiDataModel = WifiDataModel(it.SSID, it.BSSID)
                    // If the connected BSSID is "aa:bb" and a result has "aa:bb", that row is
                    // marked connected. With no connection the BSSID is null, so no row matches.
                    wifiDataModel.isConnected = bssid == it.BSSID
                    wifiDataModel
                }
        )

    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {
            // Only rows with isSelected go into the body; with none selected an empty list is
            // still sent.
            Net.getService(Service::class.java)
                    .saveWifi(RequestBodyHelper.createJsonBody(WifiListModel(wifiAdapter.data.filter { it.isSelected })))
                    .compose(RxSchedulersHelper.network())
                    .subscribe(object: BaseNetworkObserver<BaseNetworkRequest>(){
                        // Only success is handled, so on failure the screen stays open for another
                        // try.
                        override fun onSuccess(t: BaseNetworkRequest) {
                            // The result is set before finish so the caller receives RESULT_OK.
                            setResult(Activity.RESULT_OK)
                            finish()
                        }
                    })
        }
        return super.onCreateOptionsMenu(menu)

    }
    // Null when the device is not connected to any Wi-Fi network
    private fun getConnectWifiBSSID(): String?{
        val wifiManager = applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val wifiInfo = wifiManager.connectionInfo
        return wifiInfo.bssid
    }
}
