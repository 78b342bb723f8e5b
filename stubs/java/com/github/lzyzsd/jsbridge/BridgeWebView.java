// Stand-in for the JS bridge library's BridgeWebView, written from the app's calls (CommonWebActivity and its
// layout): a WebView whose page calls native handlers by name. A message (jsbridge://message?handler=&callbackId=
// &data=, sent by assets/WebViewJavascriptBridge.js) goes to the handler registered under its name, else to the
// default handler; the answer goes back to the page by loadUrl("javascript:...").
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler;

    /**
     * This constructor installs no client, unlike the library's BridgeWebView, which sets its own
     * BridgeWebViewClient; messages reach dispatch only if a BridgeWebViewClient is set.
     */
    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        handlers.put(handlerName, handler);
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    void dispatch(Uri message) {
        BridgeHandler handler = handlers.get(message.getQueryParameter("handler"));
        if (handler == null) {
            handler = defaultHandler;
        }
        if (handler == null) {
            return;
        }
        final String callbackId = message.getQueryParameter("callbackId");
        handler.handler(message.getQueryParameter("data"), new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if (!TextUtils.isEmpty(callbackId)) {
                    loadUrl("javascript:WebViewJavascriptBridge._handleResponse(" + JSONObject.quote(callbackId)
                            + "," + JSONObject.quote(data) + ")");
                }
            }
        });
    }
}
