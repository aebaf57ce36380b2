/* Stand-in for the Huawei push SDK (com.huawei.hms.support.api.push.PushReceiver), not served by Maven Central: only the members this app calls. */
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Turns a broadcast into the callback its String extra "type" names:
 * <ul>
 * <li>"token": onToken with the String extra "token";</li>
 * <li>"push_msg": onPushMsg with the byte array extra "msg" and all the extras;</li>
 * <li>"event": onEvent with the {@link Event} named by the String extra "event" and all the
 * extras (such as "pushNotifyId" and "pushMsg").</li>
 * </ul>
 */
public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED,
        NOTIFICATION_CLICK_BTN
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        Bundle extras = intent.getExtras();
        if ("token".equals(type)) {
            onToken(context, intent.getStringExtra("token"));
        } else if ("push_msg".equals(type)) {
            onPushMsg(context, intent.getByteArrayExtra("msg"), extras);
        } else if ("event".equals(type)) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), extras);
        }
    }

    public void onToken(Context context, String token) {
    }

    /** Returns whether the message was handled. */
    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }
}
