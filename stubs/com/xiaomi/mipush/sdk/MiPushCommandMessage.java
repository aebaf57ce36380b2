/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.MiPushCommandMessage), not served by Maven Central: only the members this app calls. */
package com.xiaomi.mipush.sdk;

import java.util.List;

/** The outcome of a command such as "register", read by {@link PushMessageReceiver} from a broadcast's extras. */
public class MiPushCommandMessage {

    String command;
    List<String> commandArguments;
    long resultCode;

    public String getCommand() {
        return command;
    }

    /** For "register", the first argument is the registration id. */
    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 on success. */
    public long getResultCode() {
        return resultCode;
    }
}
