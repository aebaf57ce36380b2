/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.poi.PoiNearbySearchOption), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/** A keyword search within radius metres of a point. */
public class PoiNearbySearchOption {

    public int mPageNum;
    String mKeyword;
    LatLng mLocation;
    int mRadius;

    public PoiNearbySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    public PoiNearbySearchOption location(LatLng location) {
        mLocation = location;
        return this;
    }

    public PoiNearbySearchOption radius(int radius) {
        mRadius = radius;
        return this;
    }

    /** The page to fetch, from 0. */
    public PoiNearbySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }
}
