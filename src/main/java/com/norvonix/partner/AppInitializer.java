/*
 * Start-up wiring for push, analytics and the trade SDK, plus the two handlers the application
 * keeps. createPushHandler runs a dedicated thread whose handler sorts incoming messages by the
 * type of obj. handlePush either opens a clicked message's url on the main thread or stores and
 * posts an income push's keys. A clicked message needs BaseApplication.mainHandler to exist when
 * it is handled.
 */
package com.norvonix.partner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.bean.PushIncomeExtendBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.framework.http.json.JsonParser;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import java.util.Arrays;
import java.util.Map;

/**
 * Start-up steps of BaseApplication.onCreate, which sets BaseApplication.application before the
 * first of them runs.
 */
class AppInitializer {

    private static final String PUSH_APP_ID = "YOUR_PUSH_APP_ID";
    private static final String PUSH_APP_KEY = "YOUR_PUSH_APP_KEY";
    private static final String UMENG_APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String TAG = "push";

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
     * "arrived" or "clicked", String[]{"uploadinfo", regId, log} for a command result, or the
     * register log. An arrived message whose extra "push_extend" holds the income push keys (the
     * JSON of PushIncomeExtendBean) stores them in pref "push_extend", which MainActivity and
     * ProfitFragment read for their red dots, and posts the bean for ProfitFragment; a clicked
     * message opens its extra "url" from the screen in front, else from the application. Command
     * results are logged.
     */
    Handler createPushHandler() {
        HandlerThread thread = new HandlerThread("push");
        // The thread must be started before getLooper, which gives no looper for a thread that
        // isn't running.
        thread.start();
        return new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj instanceof MiPushMessage) {
                    handlePush(((MiPushMessage) msg.obj).getExtra());
                } else if (msg.obj instanceof String[]) {
                    Log.i(TAG, Arrays.toString((String[]) msg.obj));
                } else if (msg.obj != null) {
                    Log.i(TAG, msg.obj.toString());
                }
            }
        };
    }

    private void handlePush(Map<String, String> extra) {
        // The style is compared from the constant's side, so a message without a style falls to
        // the push_extend branch; a clicked message without a url does nothing.
        if ("clicked".equals(extra.get("style"))) {
            final String url = extra.get("url");
            if (!TextUtils.isEmpty(url)) {
                // This runs on the push thread, and opening a screen has to happen on the main
                // thread.
                BaseApplication.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The front activity is looked up when the runnable runs, not when the
                        // message arrived.
                        UrlRouter.open(BaseActivity.front != null ? BaseActivity.front : BaseApplication.application, url);
                    }
                });
            }
        } else if (!TextUtils.isEmpty(extra.get("push_extend"))) {
            try {
                PushIncomeExtendBean bean = JsonParser.fromJson(extra.get("push_extend"), PushIncomeExtendBean.class);
                // The bean is stored re-serialized rather than as the raw extra, and before it is
                // posted, so a subscriber that reads the pref on the event finds the new keys.
                SharedPreferencesHelper.getSharedInstance(BaseApplication.application).putString("push_extend", JsonParser.toJson(bean));
                EventBus.getInstance().post(bean);
            } catch (Exception e) {
                // A parse failure is only logged; the pref and the bus are left untouched.
                e.printStackTrace();
            }
        }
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
