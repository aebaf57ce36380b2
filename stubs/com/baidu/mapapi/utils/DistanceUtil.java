/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.utils.DistanceUtil), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.utils;

import android.location.Location;

import com.baidu.mapapi.model.LatLng;

public final class DistanceUtil {

    private DistanceUtil() {
    }

    /** Metres between two points, by android.location.Location.distanceBetween. */
    public static double getDistance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return results[0];
    }
}
