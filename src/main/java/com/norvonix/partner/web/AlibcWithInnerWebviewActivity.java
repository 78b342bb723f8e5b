/*
 * An activity that decodes its url extra and hands it, with its own WebView, to TradeHelper.
 */
package com.norvonix.partner.web;

import android.os.Bundle;
import android.webkit.WebView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.util.TradeHelper;

import java.net.URLDecoder;

/**
 * The in-app trade page: shows the URL that IntentLauncher.openInnerWeb passes (URL-encoded, extra
 * "url") in its own WebView through the trade SDK, under the title bar with its back button.
 */
public class AlibcWithInnerWebviewActivity extends BaseActivity {

    public static final String URL_EXTRA = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenContentView(R.layout.activity_alibc_inner_web, false);
        WebView webView = findViewById(R.id.alibc_inner_webview);
        // Both settings are applied before TradeHelper gets the WebView, so the first load already
        // has them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        String url = getIntent().getStringExtra(URL_EXTRA);
        // A missing extra or a malformed escape is only logged; the url then goes on as it was,
        // which may be null.
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        TradeHelper.showWebPage(this, webView, url, null);
    }
}
