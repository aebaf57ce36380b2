/* Stand-in for Umeng's Huawei channel (org.android.agoo.huawei.HuaWeiRegister), not served by Maven Central: only the members this app calls. */
package org.android.agoo.huawei;

import android.app.Application;
import android.util.Log;

/** Registers with no Huawei service: the token comes only as a broadcast to the app's receiver. */
public final class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Application application) {
        Log.d("HuaWeiRegister", "Huawei push channel stand-in: nothing registered");
    }
}
