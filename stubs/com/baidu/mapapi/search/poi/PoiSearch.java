/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.poi.PoiSearch), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.AddressSearch;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Finds places by keyword through android.location.Geocoder.getFromLocationName, in pages of
 * {@value #PAGE_CAPACITY}; the result reaches the listener on the main thread, unless
 * {@link #destroy} came first.
 */
public class PoiSearch {

    private static final int PAGE_CAPACITY = 10;

    private OnGetPoiSearchResultListener listener;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Searches the box of the option's radius around its location. */
    public boolean searchNearby(PoiNearbySearchOption option) {
        if (option.mKeyword == null || option.mLocation == null) {
            return false;
        }
        search(option.mKeyword, option.mLocation, option.mRadius, option.mPageNum);
        return true;
    }

    /** Searches "keyword, city". */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.mKeyword == null) {
            return false;
        }
        String name = option.mCity == null || option.mCity.isEmpty()
                ? option.mKeyword : option.mKeyword + ", " + option.mCity;
        search(name, null, 0, option.mPageNum);
        return true;
    }

    public void destroy() {
        listener = null;
    }

    /** Asks for one place more than the pages up to pageNum hold, to tell whether a next page exists. */
    private void search(String name, LatLng center, int radius, final int pageNum) {
        int maxResults = (pageNum + 1) * PAGE_CAPACITY + 1;
        AddressSearch.fromName(name, maxResults, center, radius, new AddressSearch.Callback() {
            @Override
            public void onResult(SearchResult.ERRORNO error, List<PoiInfo> pois) {
                if (listener == null) {
                    return;
                }
                PoiResult result = new PoiResult();
                result.error = error;
                result.currentPageNum = pageNum;
                if (pois != null) {
                    int from = pageNum * PAGE_CAPACITY;
                    result.totalPageNum = (pois.size() + PAGE_CAPACITY - 1) / PAGE_CAPACITY;
                    if (from >= pois.size()) {
                        result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
                    } else {
                        result.allPoi = pois.subList(from, Math.min(from + PAGE_CAPACITY, pois.size()));
                    }
                }
                listener.onGetPoiResult(result);
            }
        });
    }
}
