/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

/** Receives a {@link GeoCoder}'s results on the main thread. */
public interface OnGetGeoCoderResultListener {

    void onGetGeoCodeResult(GeoCodeResult result);

    void onGetReverseGeoCodeResult(ReverseGeoCodeResult result);
}
