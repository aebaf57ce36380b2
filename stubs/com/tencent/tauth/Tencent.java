/* Stand-in for the Tencent QQ Open SDK (com.tencent.tauth.Tencent), not served by Maven Central: only the members this app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Shares without the QQ app's own protocol: {@link #shareToQQ} offers the bundle's "title",
 * "summary" and "targetUrl" as plain text through the system chooser (ACTION_SEND).
 */
public class Tencent {

    private Tencent() {
    }

    /** The app id and context are taken for the real API's sake; sharing needs neither. */
    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"summary", "targetUrl"}) {
            String value = params.getString(key);
            if (value != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(value);
            }
        }
        String title = params.getString("title");
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        activity.startActivity(Intent.createChooser(send, title));
        if (listener != null) {
            listener.onComplete(null);
        }
    }
}
