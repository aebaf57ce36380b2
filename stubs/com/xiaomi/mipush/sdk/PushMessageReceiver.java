/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk.PushMessageReceiver), not served by Maven Central: only the members this app calls. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a broadcast into the callback its String extra "type" names:
 * <ul>
 * <li>"pass_through", "arrived", "clicked": a {@link MiPushMessage} from the extras "content" and
 * "description";</li>
 * <li>"command": a {@link MiPushCommandMessage} from "command", "command_arguments" (a String
 * ArrayList) and "result_code" (a long, -1 when absent), given to onReceiveRegisterResult when the
 * command is "register", then to onCommandResult;</li>
 * <li>"permissions": the String array extra "permissions".</li>
 * </ul>
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        if ("pass_through".equals(type)) {
            onReceivePassThroughMessage(context, message(intent));
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message(intent));
        } else if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message(intent));
        } else if ("command".equals(type)) {
            MiPushCommandMessage command = new MiPushCommandMessage();
            command.command = intent.getStringExtra("command");
            command.commandArguments = intent.getStringArrayListExtra("command_arguments");
            command.resultCode = intent.getLongExtra("result_code", -1);
            if ("register".equals(command.command)) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if ("permissions".equals(type)) {
            onRequirePermissions(context, intent.getStringArrayExtra("permissions"));
        }
    }

    private static MiPushMessage message(Intent intent) {
        MiPushMessage message = new MiPushMessage();
        message.content = intent.getStringExtra("content");
        message.description = intent.getStringExtra("description");
        return message;
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
