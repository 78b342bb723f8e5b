// Stand-in for the Xiaomi push SDK's MiPushClient, written from the app's calls (AppInitializer, MainActivity).
// The push service is not rebuilt: each command is accepted and its result reported to the app's receiver
// (PushMessageReceiver.deliver) as the service reports it, with the command's arguments and result code 0.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.provider.Settings;

import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {

    /** Registers this app on this device; the registration id names the app id and the device. */
    public static void registerPush(Context context, String appId, String appKey) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // appKey goes unused; Xiaomi's push service assigns the real registration id, while here
        // it is a name-based UUID of app id and ANDROID_ID.
        String regId = UUID.nameUUIDFromBytes((appId + ":" + androidId).getBytes()).toString();
        report(context, "register", regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        report(context, "set-alias", alias);
    }

    public static void subscribe(Context context, String topic, String category) {
        report(context, "subscribe-topic", topic);
    }

    public static void setUserAccount(Context context, String account, String category) {
        report(context, "set-account", account);
    }

    private static void report(Context context, String command, String argument) {
        PushMessageReceiver.deliver(context, PushMessageReceiver.COMMAND,
                new MiPushCommandMessage(command, Arrays.asList(argument), 0L, null));
    }
}
