/* Stand-in for Umeng's Xiaomi channel (org.android.agoo.xiaomi.MiPushRegistar), not served by Maven Central: only the members this app calls. */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

/** Registers with no Xiaomi service: the registration result comes only as a broadcast to the app's receiver. */
public final class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegistar", "Xiaomi push channel stand-in: nothing registered for " + appId);
    }
}
