/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.poi;

/** Receives a {@link PoiSearch}'s results on the main thread; only onGetPoiResult is ever called. */
public interface OnGetPoiSearchResultListener {

    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiDetailResult(PoiDetailSearchResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
