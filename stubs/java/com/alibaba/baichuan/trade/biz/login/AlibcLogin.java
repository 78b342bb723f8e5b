// Stand-in for the Alibaba trade SDK's sign-in (AlibcLogin), written from the app's calls (TradeHelper):
// a plain sign-in service. showLogin signs in on this device (kept in the SDK's preferences, so it
// outlasts a restart) and calls onSuccess; isLogin then says so. It fails before the trade SDK is initialised.
package com.alibaba.baichuan.trade.biz.login;

import android.content.Context;
import android.content.SharedPreferences;

import com.ali.auth.third.core.context.KernelContext;

public class AlibcLogin {

    public static final int NOT_INITIALISED = -1;

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    /** The signed-in user; this device's sign-in carries no picture. */
    public static class Session {
        public String avatarUrl = "";
    }

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    public boolean isLogin() {
        return KernelContext.getApplicationContext() != null && prefs().getBoolean("signed_in", false);
    }

    public void showLogin(AlibcLoginCallback callback) {
        if (KernelContext.getApplicationContext() == null) {
            callback.onFailure(NOT_INITIALISED, "Trade SDK not initialised");
            return;
        }
        prefs().edit().putBoolean("signed_in", true).apply();
        callback.onSuccess(0);
    }

    /**
     * This returns a new, empty Session on every call, signed in or not; the SDK's session carries
     * the user's details, such as the nickname.
     */
    public Session getSession() {
        return new Session();
    }

    private SharedPreferences prefs() {
        return KernelContext.getApplicationContext().getSharedPreferences("alibc_login", Context.MODE_PRIVATE);
    }
}
