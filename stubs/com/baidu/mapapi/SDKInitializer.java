/* Stand-in for the Baidu Map SDK (com.baidu.mapapi.SDKInitializer), not served by Maven Central and native on devices: only the members this app calls. */
package com.baidu.mapapi;

import android.content.Context;

/** Called once from the Application; GeoCoder and PoiSearch geocode with this context. */
public final class SDKInitializer {

    static Context context;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }
}
