// Stand-in for the Xiaomi push SDK's PushMessageReceiver, written from the app's calls (PushMessageExecute):
// the app's receiver base. The push service reaches the app by a broadcast to the receiver registered for
// ACTION; onReceive turns it into the callback for its kind. deliver() sends that broadcast, as the service does.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    /**
     * Xiaomi's SDK reaches its receiver through its own actions; this stub routes every kind
     * through this one app-package action.
     */
    public static final String ACTION = "com.norvonix.partner.push.RECEIVE_MESSAGE";
    public static final String PASS_THROUGH = "pass_through";
    public static final String ARRIVED = "arrived";
    public static final String CLICKED = "clicked";
    public static final String COMMAND = "command";
    private static final String EXTRA_KIND = "kind";
    private static final String EXTRA_MESSAGE = "message";

    /** Sends a message (PASS_THROUGH, ARRIVED, CLICKED) or a command result (COMMAND) to the app's receiver. */
    public static void deliver(Context context, String kind, Serializable message) {
        context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
                .putExtra(EXTRA_KIND, kind).putExtra(EXTRA_MESSAGE, message));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        Serializable message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (COMMAND.equals(kind)) {
            MiPushCommandMessage command = (MiPushCommandMessage) message;
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
        } else if (PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, (MiPushMessage) message);
        } else if (ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else if (CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    public abstract void onReceivePassThroughMessage(Context context, MiPushMessage message);

    public abstract void onNotificationMessageArrived(Context context, MiPushMessage message);

    public abstract void onNotificationMessageClicked(Context context, MiPushMessage message);

    public abstract void onCommandResult(Context context, MiPushCommandMessage message);

    public abstract void onReceiveRegisterResult(Context context, MiPushCommandMessage message);
}
