/* Stand-in for the Umeng push SDK (com.umeng.message.UmengMessageService): only the members this app calls. */
package com.umeng.message;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** The app's push message service: each message arrives as an intent with its JSON in the extra "body". */
public abstract class UmengMessageService extends IntentService {

    public UmengMessageService() {
        super("UmengMessageService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) onMessage(this, intent);
    }

    public abstract void onMessage(Context context, Intent intent);
}
