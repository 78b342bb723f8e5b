// Stand-in for the Alibaba trade SDK's AlibcTradeSDK, written from its one caller (AppInitializer.initTradeSdk):
// initialising the SDK gives its sign-in side (KernelContext) the application context.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.ali.auth.third.core.context.KernelContext;

public class AlibcTradeSDK {

    public static void init(Application application) {
        KernelContext.context = application;
    }
}
