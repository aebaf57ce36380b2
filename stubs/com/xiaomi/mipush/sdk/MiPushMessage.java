/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushMessage), not served by Maven Central: only the members this app calls. */
package com.xiaomi.mipush.sdk;

/** A push message, read by {@link PushMessageReceiver} from a broadcast's extras. */
public class MiPushMessage {

    String content;
    String description;

    /** The pass-through payload. */
    public String getContent() {
        return content;
    }

    /** The notification text. */
    public String getDescription() {
        return description;
    }
}
