/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.poi.PoiCitySearchOption), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.poi;

/** A keyword search within a city. */
public class PoiCitySearchOption {

    public int mPageNum;
    String mCity;
    String mKeyword;

    public PoiCitySearchOption city(String city) {
        mCity = city;
        return this;
    }

    public PoiCitySearchOption keyword(String keyword) {
        mKeyword = keyword;
        return this;
    }

    /** The page to fetch, from 0. */
    public PoiCitySearchOption pageNum(int pageNum) {
        mPageNum = pageNum;
        return this;
    }
}
