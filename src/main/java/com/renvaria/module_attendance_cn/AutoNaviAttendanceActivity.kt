/*
 * Runs an attendance screen on a Baidu map that marks a configured check-in point and follows the
 * device location. initMap sets up a location client that reports every second and, once the map
 * loads, draws the point's marker and an optional range circle. Each fix moves a small location
 * dot, frames the camera once, and for a configured point reports whether the device is inside the
 * range. The first fix also starts one reverse geocode, and its first POI becomes the place handed
 * to field attendance. The map, geocoder and location client are created lazily, and the lifecycle
 * overrides forward to the MapView.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.Circle
import com.baidu.mapapi.map.CircleOptions
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.Stroke
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.utils.DistanceUtil
import com.renvaria.module_attendance.AttendanceActivity
import com.renvaria.module_attendance.AttendanceContract
import org.norridor.common.kxt.toDate
import rx_activity_result2.RxActivityResult

/**
 * Map-backed variant of AttendanceActivity; the presenter and map view it supplies are consumed by
 * the base class.
 */
class AutoNaviAttendanceActivity : AttendanceActivity() {
    override fun getAttendancePresenter(view: AttendanceContract.View): AttendanceContract.Presenter =
        AttendancePresenter(view)

    override fun getMapView(): View = layoutInflater.inflate(R.layout.view_map, null)

    /**
     * Gets the my-location layer and a GPS-enabled client using gcj02 coordinates with a 1000 ms
     * scan span ready. The listener is registered before start() so the first fix is not missed.
     */
    override fun initMap(savedInstanceState: Bundle?) {
        mBaiduMap.isMyLocationEnabled = true
        val option = LocationClientOption().apply {
            isOpenGps = true
            setCoorType("gcj02")
            scanSpan = 1000
        }
        mLocationClient.locOption = option
        val listener = MyLocationListener()
        mLocationClient.registerLocationListener(listener)
        mBaiduMap.setOnMapLoadedCallback {
            // A zero latitude or zero longitude means no check-in point, so nothing is drawn and
            // the camera stays where it is; a null centerLatLng throws here.
            if (centerLatLng!!.latitude != 0.0 && centerLatLng!!.longitude != 0.0) {
                val intent = intent
                val update: MapStatusUpdate = MapStatusUpdateFactory.newMapStatus(
                    MapStatus.Builder().target(
                        LatLng(
                            centerLatLng!!.latitude,
                            centerLatLng!!.longitude
                        )
                    ).zoom(18F).build()
                )
                mBaiduMap.setMapStatus(update)
                val bitmap: BitmapDescriptor =
                    BitmapDescriptorFactory.fromResource(R.mipmap.icon_openmap_focuse_mark)
                mBaiduMap.addOverlay(
                    MarkerOptions().position(
                        LatLng(
                            centerLatLng!!.latitude,
                            centerLatLng!!.longitude
                        )
                    ).icon(bitmap)
                )
                // -1.0 marks an absent "range" extra. The radius is cut to whole metres, so 150.7
                // draws a 150 m circle.
                val range = intent.getDoubleExtra("range", -1.0)
                if (range != -1.0) {
                    // circle stays null when no range is given; tabSwitch and the location
                    // listener reach it only through safe calls.
                    circle = mBaiduMap
                            .addOverlay(
                                CircleOptions().center(
                                    LatLng(
                                        centerLatLng!!.latitude,
                                        centerLatLng!!.longitude
                                    )
                                ).fillColor(Color.parseColor("#220094FF")).radius(range.toInt())
                                    .stroke(Stroke(3, Color.parseColor("#990094FF")))
                            ) as Circle
                }
            }
        }
        mLocationClient.start()
    }

    /**
     * First POI from the reverse geocode. It stays null until a result with a POI list arrives.
     */
    private var poiItem: PoiInfo? = null

    override fun tabSwitch(tabPosition: Int) {
        // The range circle is shown only on the first tab.
        circle?.isVisible = tabPosition == 0
    }

    /**
     * Opens field attendance with the geocoded POI, or with a placeholder at the check-in point
     * (0,0 when unset). On RESULT_OK the returned time is reformatted from "yyyy-MM-dd HH:mm" to
     * "HH:mm", and a null address or time becomes an empty string in the dialog.
     */
    override fun fieldAttendanceClick() {
        addDisposable(
            RxActivityResult.on(this)
                .startIntent(
                    FieldAttendanceActivity.initIntent(
                        this,
                        poiItem ?: PoiInfo().apply {
                            location = LatLng(
                                centerLatLng?.latitude ?: 0.0,
                                centerLatLng?.longitude ?: 0.0
                            )
                            address = "[${getString(R.string.position)}]"
                        }
                    )
                ).subscribe { result ->
                    if (result.resultCode() == Activity.RESULT_OK) {
                        val time = FieldAttendanceActivity.getTime(result.data())
                            .toDate("yyyy-MM-dd HH:mm", "HH:mm")
                        showAttendanceResDialog(
                            FieldAttendanceActivity.getAddress(result.data()) ?: "",
                            time ?: ""
                        )
                    }
                }
        )
    }

    /**
     * Receives reverse-geocode results; forward geocode results are ignored.
     */
    private inner class MyOnGeoCoderResult : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(p0: GeoCodeResult?) = Unit

        override fun onGetReverseGeoCodeResult(reverseGeoCodeResult: ReverseGeoCodeResult?) {
            Log.e("AutoNaviAttendanceActivity", "PoiSearch")
            // Only error-free results with a POI list change anything. An empty list clears
            // poiItem and shows the bracketed placeholder text instead of an address.
            if (reverseGeoCodeResult != null && reverseGeoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {
                reverseGeoCodeResult.poiList?.let { poiList ->
                    poiItem =
                        poiList.firstOrNull()
                    setLocationText(
                        if (poiItem == null) "[${getString(R.string.position)}]"
                        else poiItem?.address
                    )
                }
            }
        }

    }

    private inner class MyLocationListener : BDAbstractLocationListener() {
        override fun onReceiveLocation(bdLocation: BDLocation?) {
            if (bdLocation == null) return
            val cur = LatLng(bdLocation.latitude, bdLocation.longitude)
            // The previous dot is removed first, so only one location dot is on the map at a time.
            locOverlay?.remove()
            locOverlay = mBaiduMap.addOverlay(
                CircleOptions()
                    .center(cur)
                    .fillColor(Color.parseColor("#0094FF"))
                    .radius(10)
            )
            val toCenter: Boolean
            // With Wi-Fi the camera pans to the device only on the first fix, and no range check
            // runs.
            if (isWifiConnected()) {
                if (first) mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cur))
            } else {
                // Without a check-in point the camera follows the device on every fix and shows
                // the Wi-Fi hint.
                if (centerLatLng!!.latitude == 0.0 || centerLatLng!!.longitude == 0.0) {
                    mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(cur))
                    setupStatusHint(
                        R.color.Color_LibBase_Yellow,
                        getString(R.string.wifi_not_connected),
                        R.drawable.ic_wifi_12dp
                    )
                } else {
                    // Inside means strictly closer than the "range" extra in metres. A missing
                    // extra defaults to 0.0, so the device is then never inside.
                    toCenter = DistanceUtil.getDistance(
                        cur,
                        LatLng(
                            centerLatLng!!.latitude,
                            centerLatLng!!.longitude
                        )
                    ) < intent.getDoubleExtra("range", 0.0)
                    if (first) {
                        val bounds =
                            if (toCenter) {
                                // Inside the range, the view is framed on the circle. If circle is
                                // null, the box sits at 0,0 with zero size.
                                val latitude = circle?.center?.latitude ?: 0.0
                                val longitude = circle?.center?.longitude ?: 0.0
                                // roughly converts the radius in metres to degrees
                                val range = (circle?.radius?.toDouble() ?: 0.0) * 0.000009
                                // A 200 m radius gives an offset of 0.0018, so the box is 0.0036
                                // degrees on each side.
                                LatLngBounds
                                    .Builder()
                                    .include(
                                        LatLng(latitude - range, longitude - range)
                                    )
                                    .include(
                                        LatLng(latitude + range, longitude + range)
                                    ).build()
                            } else {
                                // Outside the range, the view is framed to hold both the device
                                // and the check-in point.
                                createBounds(
                                    bdLocation.latitude,
                                    bdLocation.longitude,
                                    centerLatLng!!.latitude,
                                    centerLatLng!!.longitude

                                )
                            }
                        // Applies the bounds with 20 of padding on every edge.
                        mBaiduMap.setMapStatus(
                            MapStatusUpdateFactory.newLatLngBounds(bounds, 20, 20, 20, 20)
                        )
                    }
                    // Runs on every fix when there is no Wi-Fi and a check-in point exists,
                    // passing the inside/outside result.
                    refreshStatus(2, toCenter)
                }
            }
            // first is cleared after every fix, so each branch frames the camera only once.
            first = false
            // Only the first fix is reverse-geocoded, with a 300 radius. The result arrives in
            // MyOnGeoCoderResult.
            if (firstGeo) {
                mGeoCoder.reverseGeoCode(
                    ReverseGeoCodeOption()
                        .location(cur)
                        .newVersion(1)
                        .radius(300)
                )
                firstGeo = false
            }
        }
    }

    /**
     * Orders the two corners so the A values are the larger ones. For (30,120) and (31,121) this
     * gives latA 31, latB 30, lngA 121 and lngB 120, and both corners then go into the bounds
     * builder.
     */
    private fun createBounds(
        latitudeA: Double, longitudeA: Double,
        latitudeB: Double, longitudeB: Double
    ): LatLngBounds {
        var latA = latitudeA
        var latB = latitudeB
        var lngA = longitudeA
        var lngB = longitudeB
        if (!(latA >= latB)) {
            val temp = latA
            latA = latB
            latB = temp
        }
        if (!(lngA >= lngB)) {
            val temp = lngA
            lngA = lngB
            lngB = temp
        }
        return LatLngBounds.Builder().include(LatLng(latA, lngA))
            .include(LatLng(latB, lngB)).build()
    }

    /**
     * Resolved from the bmapView on first use, so it must not be touched before the layout holding
     * that view is present.
     */
    private val mBaiduMap: BaiduMap by lazy { findViewById<MapView>(R.id.bmapView).map }
    /**
     * Created on first use with the result listener already attached, so no reverse-geocode result
     * can arrive without a handler.
     */
    private val mGeoCoder: GeoCoder by lazy {
        GeoCoder.newInstance().apply {
            setOnGetGeoCodeResultListener(MyOnGeoCoderResult())
        }
    }
    private var circle: Circle? = null
    private var locOverlay: Overlay? = null
    private val mLocationClient: LocationClient by lazy { LocationClient(this) }
    /**
     * Guards the single reverse geocode started from the location listener.
     */
    private var firstGeo = true
    /**
     * The MapView resumes before the base activity does.
     */
    override fun onResume() {
        findViewById<MapView>(R.id.bmapView).onResume()
        super.onResume()
    }

    override fun onPause() {
        findViewById<MapView>(R.id.bmapView).onPause()
        super.onPause()
    }

    /**
     * The map state is saved after the base class has written its own state.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        findViewById<MapView>(R.id.bmapView).onSaveInstanceState(outState)
    }

    /**
     * Stops geocoding and location updates and turns off the location layer before the MapView
     * itself is destroyed.
     */
    override fun onDestroy() {
        mGeoCoder.destroy()
        mLocationClient.stop()
        mBaiduMap.isMyLocationEnabled = false
        findViewById<MapView>(R.id.bmapView).onDestroy()
        super.onDestroy()
    }

}
