/* Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): only the members this app calls. The served SDK (com.umeng.sdk:push 4.2.0) registers over its ACCS channel (native code for Android ABIs only, Umeng's hosts), which can't run here. */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * Registers this device for push: the device token is made once per installation and kept, as the
 * push service's registration would hand back, and given to the callback on the main thread. The
 * service set with {@link #setPushIntentServiceClass} is where messages are delivered (an intent
 * with the message JSON in the extra "body"); with no push server, none come from here.
 */
public class PushAgent {

    private static final String PREFS = "umeng_push_standin";
    private static PushAgent instance;

    private final Context context;
    private Class<? extends UmengMessageService> pushIntentServiceClass;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) instance = new PushAgent(context);
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (UMConfigure.getAppKey() == null) {
                    callback.onFailure("-1", "UMConfigure.init was not called");
                    return;
                }
                SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
                String token = prefs.getString("device_token", null);
                if (token == null) {
                    token = UUID.randomUUID().toString().replace("-", "");
                    prefs.edit().putString("device_token", token).apply();
                }
                callback.onSuccess(token);
            }
        });
    }

    public <U extends UmengMessageService> void setPushIntentServiceClass(Class<U> type) {
        pushIntentServiceClass = type;
    }
}
