/* Stand-in for the Umeng common SDK (com.umeng.commonsdk.UMConfigure): only the members this app calls. The served SDK (com.umeng.sdk:common 1.5.3) reports to Umeng's hosts from init. */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/** Keeps the app key and message secret for the push stand-in; reports nothing anywhere. */
public final class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    static String appKey;
    static boolean logEnabled;

    private UMConfigure() {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        if (logEnabled) Log.d("UMConfigure", "Umeng stand-in: app key " + appKey + ", channel " + channel);
    }

    /** The app key given to init, or null before init. */
    public static String getAppKey() {
        return appKey;
    }
}
