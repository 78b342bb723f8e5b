/*
 * Static helpers that read facts about the running app from its Context and PackageManager, plus
 * the system's ANDROID_ID, and keep no state. getDeviceInfoParamsBuilder is the one that combines
 * them. It adds Build values and a screen size measured by the caller, and returns the fields of a
 * device registration.
 */
package com.norvonix.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;

import com.norvonix.common.bean.ParamBuilder;

/**
 * App and device facts read from the package, its manifest and the system.
 */
public class AppUtils {

    /**
     * The product's short name, the last part of the package name ("partner"). It is sent as the
     * channel, names the app's folder on external storage and labels the app's own clipboard
     * writes.
     */
    public static String getAppPlatform(Context context) {
        String packageName = context.getPackageName();
        // lastIndexOf gives -1 when there is no dot, so the whole name comes back; for
        // com.norvonix.partner the result is "partner".
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    /**
     * The label the launcher shows.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, "" if the package can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The value of the application's &lt;meta-data android:name=key&gt;, "" if there is none.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            // Meta-data can hold numbers or booleans as well as text, so the value is turned into
            // text with String.valueOf; an integer value 5 comes back as "5".
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The system's ANDROID_ID for this app and user.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure.getString returns null when the setting is absent; that becomes "" so
        // callers get text.
        return id == null ? "" : id;
    }

    /**
     * The device, screen and app facts that go with a push registration id (pushId may be "").
     */
    public static ParamBuilder getDeviceInfoParamsBuilder(Activity activity, Point screenSize, String pushId) {
        ParamBuilder builder = new ParamBuilder();
        builder.append("deviceId", getDeviceId(activity));
        builder.append("pushId", pushId);
        builder.append("platform", "Android");
        builder.append("product", getAppPlatform(activity));
        // The channel is the manifest meta-data UMENG_CHANNEL, and "" when the manifest has none.
        builder.append("channel", getAppMetaData(activity, "UMENG_CHANNEL"));
        builder.append("appVersion", getVersionName(activity));
        builder.append("systemVersion", Build.VERSION.RELEASE);
        builder.append("model", Build.MODEL);
        // Width then height, joined by "*": a 1080 by 1920 screen gives "1080*1920".
        builder.append("resolution", screenSize.x + "*" + screenSize.y);
        return builder;
    }
}
