/*
 * Lets the user pick a sign-in location from places near their current position. Starting the
 * location client asks for a fix every second; the first usable fix centres the map at zoom 18,
 * stops the client and starts a 300 m reverse geocode. The returned place list fills a lazily
 * built adapter, and tapping a row stores that place in curPoi. The toolbar confirm button then
 * returns it as RESULT_OK, and callers read it back with getPoiItem. Map view lifecycle calls are
 * forwarded, and onDestroy releases the geocoder and location client.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.Menu
import android.view.View
import co.rendara.base.activity.BaseToolbarActivity
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.renvaria.module_attendance_cn.adapter.AddressAdapter
import kotlinx.android.synthetic.main.activity_choose_address.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.RecyclerViewItemDecoration

class ChooseAddressActivity : BaseToolbarActivity() {

  /**
   * Must match the literal read in getPoiItem; changing only one breaks the result hand-off to the
   * caller.
   */
  private val POI_ITEM_KEY = "poi_item"
  private val mBaiduMap by lazy {
    bmapView.map
  }

  /**
   * Stays null until a row is tapped, and while it is null the confirm button does nothing, so the
   * screen stays open.
   */
  private var curPoi: PoiInfo? = null
  private val mLocationClient by lazy {
    LocationClient(this)
  }
  /**
   * The result listener is attached when the geocoder is created, so it is in place before
   * reverseGeoCode is ever called.
   */
  private val mGeoCoder by lazy {
    GeoCoder.newInstance().apply {
      setOnGetGeoCodeResultListener(
          MyOnGeoCoderResult())
    }
  }

  private var adapter: AddressAdapter? = null

  companion object {
    fun getPoiItem(data: Intent?): PoiInfo? {
      return data?.getParcelableExtra("poi_item")
    }
  }

  /**
   * Builds the adapter and wires the RecyclerView only on the first call; later calls return the
   * same instance, so the layout manager and divider (0.5 dp thick, inset 14 dp at the start) are
   * added once.
   */
  private fun getAdapter(): AddressAdapter? {
    if (adapter == null) {
      adapter = AddressAdapter()
      adapter?.run {
        setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
          override fun onClicked(itemView: View?,
              position: Int) {
            // The tapped position indexes the adapter's data list, so curPoi always points at the
            // place shown in that row.
            curPoi = this@ChooseAddressActivity.adapter?.data?.get(position)
            this@ChooseAddressActivity.adapter?.saveSelect(position)
          }
        })
      }
      adapter?.apply {
        isCheck = true
      }
      recyclerView.layoutManager = LinearLayoutManager(this)
      recyclerView.adapter = adapter
      recyclerView.addItemDecoration(RecyclerViewItemDecoration.Builder(this).run {
        color(ContextCompat.getColor(this@ChooseAddressActivity,
            R.color.Color_LibBase_Gray))
        thickness(DensityHelper.dip2px(this@ChooseAddressActivity, 0.5f).toInt())
        paddingStart(DensityHelper.dip2px(this@ChooseAddressActivity, 14f).toInt())
        create()
      })
    }
    return adapter
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_choose_address)
    initCenterTitle(getString(R.string.sign_in_location))
    setBorderEnable(false)
    initMap()
  }

  override fun onCreateOptionsMenu(menu: Menu): Boolean {
    // The confirm callback runs on each tap but finishes the activity only once a place has been
    // chosen.
    ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {
      curPoi?.run {
        setResult(Activity.RESULT_OK, Intent().putExtra(POI_ITEM_KEY, this))
        finish()
      }
    }
    return super.onCreateOptionsMenu(menu)
  }

  private fun initMap() {
    mBaiduMap.isMyLocationEnabled = true
    val option = LocationClientOption()
    option.isOpenGps = true// 打开gps
    option.setCoorType("gcj02")// 设置坐标类型
    // Asks for repeated fixes every 1000 ms; the listener stops the client after the first usable
    // one.
    option.scanSpan = 1000
    mLocationClient.locOption = option
    mLocationClient.registerLocationListener(MyLocationListener())
    mLocationClient.start()
  }

  override fun onResume() {
    bmapView.onResume()
    super.onResume()
  }

  override fun onPause() {
    bmapView.onPause()
    super.onPause()
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    bmapView.onSaveInstanceState(outState)
  }

  /**
   * The geocoder and location client are released before the map view, so no late callback reaches
   * a destroyed map.
   */
  override fun onDestroy() {
    mGeoCoder.destroy()
    mLocationClient.stop()
    mBaiduMap.isMyLocationEnabled = false
    bmapView.onDestroy()
    super.onDestroy()
  }

  private inner class MyLocationListener : BDAbstractLocationListener() {
    override fun onReceiveLocation(location: BDLocation?) {
      // A null location or a failed fix (not GPS, network or offline) is skipped without stopping
      // the client, so it keeps polling every 1000 ms until a real fix arrives.
      if (location == null || (location.locType != BDLocation.TypeGpsLocation
              && location.locType != BDLocation.TypeNetWorkLocation
              && location.locType != BDLocation.TypeOffLineLocation)) {
        return
      }
      // The accuracy radius and heading from the fix drive the my-location marker the map draws.
      val locData = MyLocationData.Builder().accuracy(
          location.radius).direction(location.direction).latitude(
          location.latitude).longitude(location.longitude).build()
      mBaiduMap.setMyLocationData(locData)
      // Stopping here keeps the map from re-centring and the geocode from repeating on every later
      // fix.
      mLocationClient.stop()
      val builder = MapStatus.Builder()
      val target = LatLng(location.latitude, location.longitude)
      val status = builder.target(target).zoom(18.0f).build()
      val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(status)
      mBaiduMap.setMapStatus(mapStatusUpdate)
      // Looks up places within 300 m of the fix; the results arrive in onGetReverseGeoCodeResult.
      mGeoCoder.reverseGeoCode(
          ReverseGeoCodeOption().location(target).newVersion(1).radius(300))
    }
  }

  private inner class MyOnGeoCoderResult : OnGetGeoCoderResultListener {
    override fun onGetGeoCodeResult(p0: GeoCodeResult?) {

    }

    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
      Log.e("ChooseAddressActivity", "PoiSearch")
      // A null or failed result is dropped without a message, leaving the list empty.
      if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
        val poiList = result.poiList
        if (poiList != null) {
          getAdapter()?.addData(poiList)
          // Ends the load-more state after 1000 ms, marking it successful with no more data, so no
          // further loading is offered.
          refreshLayout.finishLoadMore(1000, true, true)
        }
      }
    }
  }
}
