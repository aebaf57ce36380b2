/*
 * Lets the user pick a sign-in location on a Baidu map and an attendance range, then returns both
 * as one Position in the result intent. initMap starts the location client. The first accepted fix
 * centres the map, attaches the map status listener and stops the client. Each time the map
 * settles on a new centre, the list is cleared, nearby-search paging is reset and a reverse
 * geocode runs; its poiList fills the list, and load-more appends nearby POI pages. Row taps and
 * the range picker write into the shared positionModel, and the confirm button checks it before
 * finishing.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.widget.Toast
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager

import co.rendara.base.activity.BaseToolbarActivity

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.view.OptionsPickerView
import com.renvaria.core.model.AttendanceSettingModel
import com.renvaria.module_attendance.helper.PunchHelper
import com.renvaria.module_attendance_cn.adapter.AddressAdapter

import kotlinx.android.synthetic.main.activity_punch_adress_map.*

import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.ToolbarHelper
import org.norridor.common.widget.RecyclerViewItemDecoration

class PunchMapActivity : BaseToolbarActivity() {

    companion object {
        /**
         * Key for the chosen Position in the result intent; getIntent reads it back with the same
         * key, so the two must stay equal.
         */
        private const val POSITION_EXTRA = "position"
        /**
         * Passed to LocationSearchingActivity.searchLocation; onActivityResult acts only on
         * results that carry this code.
         */
        private const val REQUEST_CODE = 0x31B
        // 选择定位的item
        const val POI_ITEM_KEY = "poi_item";

        const val TAG = "PunchMapActivity"

        /**
         * For callers to read the picked Position out of the Intent delivered to their
         * onActivityResult; returns null when the extra is absent.
         */
        fun getIntent(intent: Intent): AttendanceSettingModel.Position? {
            return intent.getParcelableExtra(POSITION_EXTRA)
        }
    }

    /**
     * Set from the first accepted location fix and null before it; the search button passes an
     * empty city in its place.
     */
    private var regeocodeAddressCity: String? = null

    /**
     * One instance is shared by row taps, the range picker and the confirm button, and it is
     * returned whole; poiSearchOption's initializer touches it, so it is created during
     * construction.
     */
    private val positionModel: AttendanceSettingModel.Position by lazy {
        AttendanceSettingModel.Position(null, 100)
    }

    /**
     * Lazy because findViewById needs setContentView to have run; it is first touched in initMap.
     */
    private val mBaiduMap:BaiduMap by lazy {
        val map = findViewById<MapView>(R.id.bmapView)
        map.map
    }

    // 定位
    private val mLocationClient : LocationClient by lazy {
        LocationClient(this)
    }

    // 地图状态监听
    private val mapStatus = MyMapStatus()

    // POI检索
    private val mPoiSearch : PoiSearch by lazy {
        PoiSearch.newInstance().apply {
            setOnGetPoiSearchResultListener(MyPoiSearchResult())
        }
    }

    /**
     * One mutable option object is reused for every nearby search. The radius is the attendance
     * range, or 1000 when that is null; MyMapStatus sets location and page, and the range picker
     * updates the radius.
     */
    private val poiSearchOption = PoiNearbySearchOption().radius(positionModel.attendanceRange?:1000).keyword("公司")

    // 地址检索
    private val mGeoCoder : GeoCoder by lazy {
        GeoCoder.newInstance().apply {
            setOnGetGeoCodeResultListener(MyOnGeoCoderResult())
        }
    }
    // 数据适配器
    private val adapter: AddressAdapter by lazy {
        val addressAdapter = AddressAdapter()
        addressAdapter.isCheck = true
        addressAdapter.isShowDetail = false
        addressAdapter.onItemClickListener = BaseRecyclerViewAdapter.OnItemClickListener { view, position ->
            val item = addressAdapter.data[position] as PoiInfo
            val location = item.location
            positionModel.address = item.address
            positionModel.name = item.name
            // Coordinates are kept as strings and become null when the POI has no location.
            positionModel.latitude = location?.latitude?.toString()
            positionModel.longitude = location?.longitude?.toString()
            addressAdapter.saveSelect(position)
        }
        rvAddress.layoutManager = LinearLayoutManager(this)
        rvAddress.adapter = addressAdapter
        rvAddress
            .addItemDecoration(
                RecyclerViewItemDecoration.Builder(this)
                    .color(ContextCompat.getColor(this,R.color.Color_LibBase_Divider))
                    .thickness(1)
                    .lastLineVisible(true)
                    .paddingStart(DensityHelper.dip2px(this@PunchMapActivity, 16f).toInt())
                    .create()
            )
        // Searches the current page, then advances pageNum for the next pull; the results are
        // appended in MyPoiSearchResult.onGetPoiResult.
        refreshLayout.setOnLoadMoreListener {
            mPoiSearch.searchNearby(poiSearchOption)
            poiSearchOption.pageNum(poiSearchOption.mPageNum+1)
        }
        addressAdapter
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_punch_adress_map)
        // 标题的设定
        val title = getString(R.string.sign_in_location)
        initCenterTitle(title)
        setBorderEnable(false)
        initView(savedInstanceState)
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        ToolbarHelper.builderBlueBgBtn(menuInflater, menu, getString(R.string.confirm)) {
            // A null or zero range is rejected first; an empty name means no row has been tapped
            // yet.
            if (positionModel.attendanceRange == null || positionModel.attendanceRange == 0){
                showToast(getString(R.string.please_select_the_attendance_range))
                return@builderBlueBgBtn
            }
            if (positionModel.name.isNullOrEmpty()){
                showToast(getString(R.string.please_select_a_sign_in_location))
                return@builderBlueBgBtn
            }
            // The same positionModel instance is put in as the Parcelable extra that getIntent
            // reads.
            setResult(Activity.RESULT_OK, Intent().putExtra(POSITION_EXTRA,positionModel))
            finish()
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun initView(savedInstanceState: Bundle?) {
        var pickerView : OptionsPickerView<Any>? = null
        val rangList = PunchHelper.initRange()
        tvSetting.setOnClickListener {
            // The picker is built on the first tap and reused afterwards, so rangList is bound
            // only once.
            if (pickerView == null) {
                pickerView = OptionsPickerBuilder(this) { options1, option2, options3, v ->
                    positionModel.attendanceRange = rangList[options1]
                    poiSearchOption.radius(positionModel.attendanceRange?:1000)
                    tvSetting.text = rangList[options1].toString() + "米"
                }.setLabels(getString(R.string.meter),null,null).build()
                pickerView?.setPicker(rangList as List<Any>)
            }
            pickerView?.show()
        }
        tvSearch.setOnClickListener {
            // The city is empty until a location fix arrives, and the centre is null until the map
            // first settles; a tap before that does nothing.
            LocationSearchingActivity.searchLocation(this,tvSearch, regeocodeAddressCity?:"",mapStatus.targetLatLng ?: return@setOnClickListener,
                REQUEST_CODE)
        }

        initMap()
    }

    // 初始化地图相关设置
    private fun initMap(){
        // setScanSpan asks for repeated fixes every 1000 ms, but MyLocationListener stops the
        // client after the first accepted one.
        mBaiduMap.isMyLocationEnabled = true
        val locationClientOption = LocationClientOption().apply {
            isOpenGps = true // 打开GPS
            setCoorType("gcj02") // 设置坐标类型
            setScanSpan(1000)
        }
        mLocationClient.locOption = locationClientOption
        // 获取定位结果
        mLocationClient.registerLocationListener(MyLocationListener())
        mLocationClient.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only moves the map. The resulting settle reaches onMapStatusChangeFinish, which clears
        // the list and searches around the new centre.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE){
            LocationSearchingActivity.getPoiItem(data)?.location?.let {
                val builder = MapStatus.Builder()
                builder.target(LatLng(it.latitude,it.longitude)).zoom(18f)
                val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build())
                mBaiduMap.setMapStatus(mapStatusUpdate)
            }
        }
    }
    private fun showToast(content:String) {
        Toast.makeText(this, content, Toast.LENGTH_SHORT).show()
    }

    /**
     * Forwards lifecycle events to the MapView, as the map SDK requires.
     */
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

    override fun onDestroy() {
        // Releases the search objects and stops location updates before the map view is destroyed.
        mPoiSearch.destroy()
        mLocationClient.stop()
        mBaiduMap.isMyLocationEnabled = false
        mGeoCoder.destroy()
        bmapView.onDestroy()
        super.onDestroy()
    }

    private inner class MyLocationListener : BDAbstractLocationListener() {
        /**
         * 定位请求回调接口
         * @param location 定位结果
         */
        override fun onReceiveLocation(location: BDLocation?) {
            // A null fix, or one whose type is not GPS, network or offline, is dropped and the
            // client keeps scanning.
            if (location == null || (location.locType != BDLocation.TypeGpsLocation
                        && location.locType != BDLocation.TypeNetWorkLocation
                        && location.locType != BDLocation.TypeOffLineLocation)){
                return
            }
            // 添加状态监听
            mBaiduMap.setOnMapStatusChangeListener(mapStatus)
            regeocodeAddressCity = location.city
            mLocationClient.stop()
            val builder = MapStatus.Builder()
            builder.target(LatLng(location.latitude, location.longitude)).zoom(18f)
            val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(builder.build())
            mBaiduMap.setMapStatus(mapStatusUpdate)

        }
    }

    /**
     * 地图状态监听
     */
    private inner class MyMapStatus : BaiduMap.OnMapStatusChangeListener{

        var targetLatLng : LatLng? = null

        override fun onMapStatusChangeStart(status: MapStatus, reason: Int) {
            // Only logs the reason for the change; it does not alter the search state.
            Log.e(TAG,"reason: $reason")
        }

        override fun onMapStatusChangeStart(status: MapStatus) {
        }

        override fun onMapStatusChange(status: MapStatus) {
        }

        /**
         * Example: a centre of (31.20, 121.40) moving to (31.21, 121.40) differs in latitude, so
         * the list is reset; a settle at the same point changes nothing.
         */
        override fun onMapStatusChangeFinish(status: MapStatus) {
            val target = status.target
            // Only a real change of centre restarts the search, which clears the list and resets
            // paging. The first rows come from the reverse-geocode poiList. Nearby pages run only
            // on load-more, and because pageNum is reset to 0 here and incremented after each
            // search, the first nearby request is page 0.
            if (targetLatLng == null || targetLatLng!!.latitude != target.latitude || targetLatLng!!.longitude != target.longitude){
                this.targetLatLng = status.target
                adapter.setData(null)
                poiSearchOption
                    .pageNum(0)
                    .location(targetLatLng)
                // The reverse geocode uses a fixed 1000 m radius, whatever the attendance range
                // is.
                mGeoCoder.reverseGeoCode(ReverseGeoCodeOption()
                    .location(targetLatLng)
                    .newVersion(1)
                    .radius(1000))
            }
        }

    }

    private inner class MyPoiSearchResult : OnGetPoiSearchResultListener {

        /**
         * A null result falls to the else branch. On success the page is appended, and if
         * totalPageNum equals currentPageNum + 1 (for example, 3 pages with current 2) load-more
         * ends with no more data; otherwise it ends normally.
         */
        override fun onGetPoiResult(poiResult: PoiResult?) {
            when(poiResult?.error){
                SearchResult.ERRORNO.NO_ERROR ->{
                    poiResult!!.allPoi?.let {
                        adapter.addData(it)
                        if (poiResult.totalPageNum == poiResult.currentPageNum +1){
                            refreshLayout.finishLoadMore(0,true,true)
                        }else{
                            refreshLayout.finishLoadMore()
                        }

                    }
                }
                else -> refreshLayout.finishLoadMore(false)
            }
        }

        /**
         * Detail and indoor results are not used; only nearby page results fill the list.
         */
        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {

        }

        override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
        }

        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
        }

    }

    private inner class MyOnGeoCoderResult : OnGetGeoCoderResultListener{

        /**
         * 反地理编码查询结果回调函数
         *
         * @param result  反地理编码查询结果
         */
        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            Log.e(TAG,"PoiSearch")
            if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR){
                return
            }
            result.poiList?.let{
                adapter.addData(it)
                refreshLayout.setNoMoreData(false)
            }
        }

        /**
         * 地理编码查询结果回调函数
         *
         * @param result 地理编码查询结果
         */
        override fun onGetGeoCodeResult(result: GeoCodeResult?) {
        }

    }

}
