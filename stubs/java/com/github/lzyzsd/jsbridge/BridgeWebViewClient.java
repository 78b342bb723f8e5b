// Stand-in for the JS bridge library's BridgeWebViewClient, written from the app's calls (CommonWebActivity): puts
// the page-side bridge script into each loaded page and catches the page's messages, URLs of the bridge's scheme.
package com.github.lzyzsd.jsbridge;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith(BridgeUtil.SCHEME)) {
            webView.dispatch(Uri.parse(url));
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Only loads the script; the library's client then also sends native messages queued
        // before the page loaded.
        BridgeUtil.webViewLoadLocalJs(view, BridgeUtil.BRIDGE_JS);
    }
}
