/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeResult), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

/** The places at a point. */
public class ReverseGeoCodeResult extends SearchResult {

    List<PoiInfo> poiList;

    /** Null unless error is NO_ERROR. */
    public List<PoiInfo> getPoiList() {
        return poiList;
    }
}
