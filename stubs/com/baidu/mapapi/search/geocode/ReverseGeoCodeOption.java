/* Stand-in for the Baidu Search SDK (com.baidu.mapapi.search.geocode.ReverseGeoCodeOption), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

/** Where a reverse geocode looks. */
public class ReverseGeoCodeOption {

    LatLng location;
    int newVersion;
    int radius;

    public ReverseGeoCodeOption location(LatLng location) {
        this.location = location;
        return this;
    }

    /** Kept only. */
    public ReverseGeoCodeOption newVersion(int newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    /** Kept only: android.location.Geocoder takes no radius. */
    public ReverseGeoCodeOption radius(int radius) {
        this.radius = radius;
        return this;
    }
}
