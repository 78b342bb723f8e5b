/*
 * Application entry point that publishes itself and two handlers through static fields and runs
 * startup through AppInitializer. The static getters pass straight through to UserSession.
 */
package com.norvonix.partner;

import android.app.Application;
import android.os.Handler;

import com.norvonix.common.CommonStatic;
import com.norvonix.partner.util.UserSession;

public class BaseApplication extends Application {

    public static Application application;
    public static Handler mainHandler;
    public static Handler backgroundHandler;

    public static boolean clipboardCheckEnabled = false;

    public static boolean logoutPending = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializer runs, so code inside init can already read
        // BaseApplication.application.
        application = this;
        AppInitializer initializer = new AppInitializer();
        initializer.init();

        //初始化common lib
        CommonStatic.instance = application;

        // The handlers are created after init, so they are still null while init runs.
        mainHandler = initializer.createHandler();
        backgroundHandler = initializer.createPushHandler();
        // The trade SDK and Umeng setup run last, after the common library instance and both
        // handlers are in place.
        initializer.initTradeSdk();
        initializer.initUmeng();
    }

    /**
     * This getter and the ones below delegate straight to UserSession and add no caching.
     */
    public static String getInviteCode() {
        return UserSession.getInviteCode();
    }

    public static String getNickname() {
        return UserSession.getNickname();
    }

    public static String getPid() {
        return UserSession.getPid();
    }

    public static String getSessionUserId() {
        return UserSession.getUserId();
    }

    public static String getInviteUrl() {
        return UserSession.getInviteUrl();
    }

    public static String getProxyFlag() {
        return UserSession.getProxyFlag();
    }

    public static boolean isPartnerRole() {
        return UserSession.isPartnerRole();
    }

}
