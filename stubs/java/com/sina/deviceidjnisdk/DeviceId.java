// Stand-in for the Sina device-id SDK's DeviceId, written from the app's call (MainActivity.initPush):
// the device's identifier, here its ANDROID_ID.
package com.sina.deviceidjnisdk;

import android.content.Context;
import android.provider.Settings;

public class DeviceId {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
