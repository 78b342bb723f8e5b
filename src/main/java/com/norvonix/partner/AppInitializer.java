package com.norvonix.partner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * Start-up steps of BaseApplication.onCreate, which sets BaseApplication.application before the
 * first of them runs.
 */
class AppInitializer {

    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";

    /**
     * Registers the app with the push service. Its result reaches PushMessageExecute (registered in
     * the manifest) once onCreate has returned, when backgroundHandler is set.
     */
    void init() {
        MiPushClient.registerPush(BaseApplication.application, PUSH_APP_ID, PUSH_APP_KEY);
    }

    /** The main-thread handler (BaseApplication.mainHandler). */
    Handler createHandler() {
        return new Handler(Looper.getMainLooper());
    }

    /**
     * The handler on a background thread that receives PushMessageExecute's messages
     * (BaseApplication.backgroundHandler). Their obj is the MiPushMessage with extra "style"
     * "arrived" or "clicked", or String[]{"uploadinfo", regId, log}. It only receives them for now.
     */
    Handler createPushHandler() {
        HandlerThread thread = new HandlerThread("push");
        thread.start();
        return new Handler(thread.getLooper());
    }

    void initTradeSdk() {
        AlibcTradeSDK.init(BaseApplication.application);
    }

    /** Analytics; with no channel given, the SDK takes the manifest's UMENG_CHANNEL. */
    void initUmeng() {
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(BaseApplication.application,
                UMENG_APP_KEY, null));
    }
}
