/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.geocode.GeoCoder), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.AddressSearch;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/**
 * Reverse geocodes through android.location.Geocoder.getFromLocation; the result reaches the
 * listener on the main thread, unless {@link #destroy} came first.
 */
public class GeoCoder {

    private static final int MAX_RESULTS = 10;

    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false when the option has no location. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option.location == null) {
            return false;
        }
        AddressSearch.fromLocation(option.location, MAX_RESULTS, new AddressSearch.Callback() {
            @Override
            public void onResult(SearchResult.ERRORNO error, List<PoiInfo> pois) {
                if (listener == null) {
                    return;
                }
                ReverseGeoCodeResult result = new ReverseGeoCodeResult();
                result.error = error;
                result.poiList = pois;
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
