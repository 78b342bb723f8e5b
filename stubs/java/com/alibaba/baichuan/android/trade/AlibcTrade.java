// Stand-in for the Alibaba trade SDK's AlibcTrade, written from the app's calls (TradeHelper, UrlRouter):
// a trade page opens its URL in the given WebView when there is one, else with an ACTION_VIEW intent; the
// callback hears success, or failure when nothing can open it.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

import java.util.Map;

public class AlibcTrade {

    public static final int NO_APP = -1;

    public static void show(Activity activity, AlibcBasePage page, AlibcShowParams showParams, Object taokeParams,
                            Map<String, String> exParams, AlibcTradeCallback callback) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(page.getUrl()));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            callback.onFailure(NO_APP, "No app can open " + page.getUrl());
            return;
        }
        activity.startActivity(intent);
        // Success is reported as soon as the intent starts, here and in the WebView overload; the
        // SDK calls onTradeSuccess only once a trade, such as a payment, completes.
        callback.onTradeSuccess(new AlibcTradeResult());
    }

    public static void show(Activity activity, WebView webView, WebViewClient webViewClient,
                            WebChromeClient webChromeClient, AlibcBasePage page, AlibcShowParams showParams,
                            Object taokeParams, Map<String, String> exParams, AlibcTradeCallback callback) {
        if (webViewClient != null) {
            webView.setWebViewClient(webViewClient);
        }
        if (webChromeClient != null) {
            webView.setWebChromeClient(webChromeClient);
        }
        webView.loadUrl(page.getUrl());
        callback.onTradeSuccess(new AlibcTradeResult());
    }
}
