/*
 * Lets the user type a place name, runs a Baidu POI search for it and returns the tapped result to
 * the calling activity. Each keystroke or IME search action calls searchLocation, which clears the
 * list and starts a page-0 search. That search runs either in a city or near the point passed in
 * the intent, depending on whether the city code extra is present. Results come back to
 * MyPoiSearchResult, which uses the pendingResults and staleResults counters to drop answers to
 * superseded searches and appends the rest to the adapter. Scrolling to the end requests the next
 * page of the same search, and the companion both starts the screen for a result and reads the
 * chosen PoiInfo back.
 */
package com.renvaria.module_attendance_cn

import android.app.Activity
import android.app.ActivityOptions
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.util.Pair
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import co.rendara.base.activity.BaseToolbarActivity
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener
import com.baidu.mapapi.search.poi.PoiCitySearchOption
import com.baidu.mapapi.search.poi.PoiDetailResult
import com.baidu.mapapi.search.poi.PoiDetailSearchResult
import com.baidu.mapapi.search.poi.PoiIndoorResult
import com.baidu.mapapi.search.poi.PoiNearbySearchOption
import com.baidu.mapapi.search.poi.PoiResult
import com.baidu.mapapi.search.poi.PoiSearch
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.renvaria.module_attendance_cn.adapter.AddressAdapter
import kotlinx.android.synthetic.main.recyclverview_refresh.*
import kotlinx.android.synthetic.main.view_searching_edit.*
import org.norridor.common.adapter.BaseRecyclerViewAdapter
import org.norridor.common.helper.DensityHelper
import org.norridor.common.helper.SoftInputHelper
import org.norridor.common.view.OneKeyClearEditText
import org.norridor.common.widget.RecyclerViewItemDecoration

class LocationSearchingActivity : BaseToolbarActivity() {

    /**
     * Created on first use with its listener already attached, so every search started through it
     * reports to MyPoiSearchResult on this activity.
     */
    private val mPoiSearch by lazy {
        PoiSearch.newInstance().also {
            it.setOnGetPoiSearchResultListener(MyPoiSearchResult())
        }
    }

    // Results still due from the searches started; a new search marks them stale, so
    // onGetPoiResult drops them.
    private var pendingResults = 0
    private var staleResults = 0

    /**
     * Both options are reused for every search: city and location are set once in onCreate, and
     * after that searchLocation and the load-more listener change only the keyword and page
     * number.
     */
    val poiCitySearchOption = PoiCitySearchOption()
    val poiSearchOption = PoiNearbySearchOption().radius(1000)

    /**
     * The lazy block also wires up the RecyclerView and the load-more listener, so the list is
     * attached only when searchLocation first touches the adapter, which is after setContentView
     * has run.
     */
    private val adapter by lazy {
        AddressAdapter().also { adapter ->
            adapter.setOnItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener {
                override fun onClicked(view: View?, position: Int) {
                    // Returns the tapped PoiInfo under "poi_item", the same key getPoiItem reads.
                    setResult(Activity.RESULT_OK, Intent().putExtra("poi_item", adapter.data?.get(position)))
                    finish()
                }
            })
            recyclerView.apply {
                layoutManager = LinearLayoutManager(this@LocationSearchingActivity)
                this.adapter = adapter
                addItemDecoration(
                    RecyclerViewItemDecoration.Builder(this@LocationSearchingActivity)
                        .color(ContextCompat.getColor(this@LocationSearchingActivity, R.color.Color_LibBase_Divider))
                        .thickness(1)
                        .lastLineVisible(true)
                        .paddingStart(DensityHelper.dip2px(this@LocationSearchingActivity, 16f).toInt())
                        .create()
                )
            }
            refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(it: RefreshLayout) {
                    // Uses the same branch test as searchLocation, so the next page continues
                    // whichever search type filled the list; the counter rises only when the SDK
                    // accepted the request.
                    if (intent.getStringExtra(CITY_CODE_KEY) == null) {
                        poiCitySearchOption.pageNum(poiCitySearchOption.mPageNum + 1)
                        if (mPoiSearch.searchInCity(poiCitySearchOption)) pendingResults++
                    } else {
                        poiSearchOption.pageNum(poiSearchOption.mPageNum + 1)
                        if (mPoiSearch.searchNearby(poiSearchOption)) pendingResults++
                    }
                }

            })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.recyclverview_refresh)
        setDisplayHomeAsUpEnabled(false)
        setTitle(R.string.search)
        setBorderEnable(false)
        val editSearching =
            View.inflate(this@LocationSearchingActivity, R.layout.view_searching_edit, null)
        val etSearching = editSearching.findViewById<OneKeyClearEditText>(R.id.etSearching)
        etSearching.requestFocus()
        // Every edit starts a new search, even mid-word, and any earlier requests still in flight
        // are marked stale by searchLocation.
        etSearching.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchLocation()
            }
        })
        setNavigationContentView(editSearching)
        // Pull-to-refresh is off; the layout is used only for loading further pages.
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setBackgroundColor(Color.WHITE)
        etSearching.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The text watcher has already searched for this text; searching again marks that
                // request stale, so only this one's result is shown. Returning false leaves the
                // default editor-action handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchLocation()
                    SoftInputHelper.closeSoftKeyboard(this@LocationSearchingActivity)
                }
                return false
            }
        })
        val cityCode = intent.getStringExtra(CITY_CODE_KEY)
        // The cast throws if the intent lacks this extra, so callers must pass a LatLng, as the
        // companion's searchLocation does.
        val latLonPoint = intent.getParcelableExtra(LAT_LON_POINT_KEY) as LatLng
        poiCitySearchOption.city(cityCode)
        poiSearchOption.location(latLonPoint)
    }

    /**
     * Clearing the adapter first means an empty keyword leaves an empty list and starts no
     * request.
     */
    private fun searchLocation() {
        val searchingLocation = etSearching.text.toString()
        adapter.setData(null)
        // Every result still due now belongs to an older keyword, and onGetPoiResult will skip
        // that many.
        staleResults = pendingResults
        if (!TextUtils.isEmpty(searchingLocation)) {
            if (intent.getStringExtra(CITY_CODE_KEY) == null) {
                // A new keyword restarts at page 0; load-more then adds 1 to the page last
                // requested.
                poiCitySearchOption.keyword(searchingLocation).pageNum(0)
                if (mPoiSearch.searchInCity(poiCitySearchOption)) pendingResults++
            } else {
                poiSearchOption.keyword(searchingLocation).pageNum(0)
                if (mPoiSearch.searchNearby(poiSearchOption)) pendingResults++
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_textview, menu)
        val menuItem = menu.findItem(R.id.menu_item)
        // The item's action view serves as a text button labelled cancel; tapping it goes back,
        // just as selecting the item does in onOptionsItemSelected.
        val textView = menuItem.actionView as TextView
        textView.setText(R.string.cancel)
        textView.paint.isFakeBoldText = true
        textView.setTextColor(resources.getColor(R.color.Color_LibBase_Accent))
        textView.setTextSize(14f)
        with(textView) {
            val dip2px = DensityHelper.dip2px(this@LocationSearchingActivity, 10f).toInt()
            val dip2px1 = DensityHelper.dip2px(this@LocationSearchingActivity, 20f).toInt()
            setPadding(dip2px1, dip2px, dip2px1, dip2px)
        }
        textView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menu_item) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Touching the lazy property here creates a PoiSearch if no search ever ran, and then
        // destroys it.
        mPoiSearch.destroy()
        super.onDestroy()
    }

    private inner class MyPoiSearchResult : OnGetPoiSearchResultListener {
        override fun onGetPoiIndoorResult(poiIndoorResult: PoiIndoorResult) {
        }

        override fun onGetPoiDetailResult(poiDetailSearchResult: PoiDetailSearchResult) {
        }

        override fun onGetPoiDetailResult(poiDetailResult: PoiDetailResult) {
        }

        override fun onGetPoiResult(poiResult: PoiResult?) {
            // Worked example: with two searches outstanding (pendingResults 2), a new keyword sets
            // staleResults to 2 and raises pendingResults to 3. The next two callbacks bring
            // staleResults down to 0 and are dropped, and the third is displayed.
            pendingResults--
            if (staleResults > 0) {
                staleResults--
                return
            }
            // A null result has a null error, so it falls to the else branch, which ends the
            // load-more as failed.
            when (poiResult?.error) {
                SearchResult.ERRORNO.NO_ERROR -> {
                    Log.e(LocationSearchingActivity::class.java.simpleName, "PoiSearch")
                    val districts = poiResult?.allPoi
                    if (districts != null) {
                        // Pages are appended here; searchLocation is what empties the list for a
                        // new keyword.
                        adapter.addData(districts)
                        // currentPageNum is zero-based against totalPageNum: with 3 pages, page 2
                        // is the last, so the footer finishes at once, successfully, with no more
                        // data. Otherwise it finishes normally so further pages can be requested.
                        if (poiResult.totalPageNum == poiResult.currentPageNum + 1) {
                            refreshLayout.finishLoadMore(0, true, true)
                        } else {
                            refreshLayout.finishLoadMore()
                        }
                    }
                }
                else -> refreshLayout.finishLoadMore(false)
            }
        }
    }

    companion object {
        private const val CITY_CODE_KEY = "city_code_key"
        private const val LAT_LON_POINT_KEY = "lat_lon_point_key"
        /**
         * Starts the screen for requestCode with a shared-element transition on textview under its
         * own transitionName; the result intent that comes back can be read with getPoiItem.
         */
        fun searchLocation(
            activity: Activity,
            textview: TextView,
            cityCode: String,
            latLonPoint: LatLng,
            requestCode: Int
        ) {
            ActivityCompat.startActivityForResult(
                activity, Intent(
                    activity, LocationSearchingActivity::class.java
                ).putExtra(CITY_CODE_KEY, cityCode)
                    .putExtra(LAT_LON_POINT_KEY, latLonPoint),
                requestCode,
                ActivityOptions.makeSceneTransitionAnimation(
                    activity,
                    Pair(textview, textview.transitionName)
                ).toBundle()
            )
        }

        /**
         * Returns null when the intent is null or carries no chosen place.
         */
        fun getPoiItem(intent: Intent?) = intent?.getParcelableExtra<PoiInfo>("poi_item")
    }
}
