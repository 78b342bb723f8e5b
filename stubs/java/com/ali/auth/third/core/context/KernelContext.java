// Stand-in for the Alibaba sign-in SDK's KernelContext, written from the app's calls (ProfitFragment): the
// application context, set when the trade SDK is initialised (AlibcTradeSDK.init), null before.
package com.ali.auth.third.core.context;

import android.content.Context;

public class KernelContext {

    public static Context context;

    public static Context getApplicationContext() {
        return context;
    }
}
