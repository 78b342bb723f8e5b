// Stand-in for the JS bridge library's BridgeUtil, written from the app's calls (CommonWebActivity): loads a script
// from the app's assets into the page. The page-side bridge script is assets/WebViewJavascriptBridge.js.
package com.github.lzyzsd.jsbridge;

import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BridgeUtil {

    public static final String SCHEME = "jsbridge://";
    public static final String BRIDGE_JS = "file:///android_asset/WebViewJavascriptBridge.js";

    /** path: an asset, as a file:///android_asset/ URL or by name. */
    public static void webViewLoadLocalJs(WebView view, String path) {
        try (InputStream in = view.getContext().getAssets().open(path.replace("file:///android_asset/", ""))) {
            ByteArrayOutputStream script = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                script.write(buffer, 0, n);
            }
            view.loadUrl("javascript:" + script.toString("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
