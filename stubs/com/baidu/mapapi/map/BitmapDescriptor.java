/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptor), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

/** An image for a marker: a drawable resource id. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
