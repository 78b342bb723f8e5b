/*
 * Reads and clears the logged-in user's profile, which is kept as strings in the shared
 * preferences helper. Each getter returns an empty string when its key is unset, and being logged
 * in means only that user_id is non-empty. clearUserInfo blanks the profile keys it lists and
 * posts LoginEvent(false) on the app's event bus so screens such as MainActivity can react.
 */
package com.norvonix.partner.util;

import android.text.TextUtils;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;

public class UserSession {

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("user_id", ""));
    }

    public static String getInviteCode() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_code", "");
    }

    public static String getNickname() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("nickname", "");
    }

    public static String getPid() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("pid", "");
    }

    public static String getUserId() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("user_id", "");
    }

    public static String getInviteUrl() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("invite_url", "");
    }

    public static String getProxyFlag() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("is_proxy", "");
    }

    public static String getAvatarUrl() {
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("avatarUrl", "");
    }

    public static String getPhone(){
        return SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("phone", "");
    }

    /**
     * True when user_role is set and its integer value is anything but 1. For example, "2" or "0"
     * gives true, while "1" or an empty value gives false. A non-numeric role throws
     * NumberFormatException.
     */
    public static boolean isPartnerRole() {
        return !TextUtils.isEmpty(SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("user_role", "")) && Integer.parseInt(SharedPreferencesHelper.getSharedInstance(BaseApplication.application).getString("user_role", "")) != 1;
    }

    /**
     * Writes empty strings rather than removing keys, which the getters and isLoggedIn treat the
     * same as unset.
     */
    public static void clearUserInfo() {
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("pid", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("nickname", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("user_id", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("invite_code", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("is_proxy", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("phone", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("avatarUrl", "");
        SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("user_role", "");
        // Posted after the writes, so subscribers that call isLoggedIn see false.
        EventBus.getInstance().post(new LoginEvent(false));
    }
}
