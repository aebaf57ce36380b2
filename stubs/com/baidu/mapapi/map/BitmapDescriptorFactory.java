/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.map.BitmapDescriptorFactory), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi.map;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
