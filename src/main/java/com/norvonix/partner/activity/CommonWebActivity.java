/*
 * Hosts a WebView page that talks to web content through JsBridge. onCreate sets up the view and
 * registers one bridge handler per name in the class's InvokeLocal annotation. loadStartUrl then
 * clears the WebView cookie store, copies matching cookies from the app's HTTP client into it and
 * loads the URL from the intent. Each navigation re-injects the bridge script and re-syncs
 * cookies, and onPageStarted records pageUrl, which every handler checks through isAppPage before
 * acting. Handlers can set the title, close the page, open URLs through UrlRouter, and add
 * title-bar buttons that run JavaScript supplied by the page, while file chooser requests are
 * answered through onActivityResult.
 */
package com.norvonix.partner.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import okhttp3.Cookie;

import com.norvonix.common.annotations.InvokeLocal;
import com.norvonix.common.bean.ParamBuilder;
import com.norvonix.common.util.AppUtils;
import com.norvonix.common.util.EmptyUtil;
import com.norvonix.common.web.WebViewHeadSetting;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.browser.UrlConstants;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.cookie.PersistentCookieStore;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.WebJsonUtils;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeUtil;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.github.lzyzsd.jsbridge.DefaultHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过 JsBridge 与网页交互的通用 WebView 页面
 */
@InvokeLocal(method = "get_nativeinfo,set_title,go_back,load_page,set_titlebar_right_btns,support_methods")
public class CommonWebActivity extends BaseActivity {

    private static final String TAG = "CommonWebActivity";

    /**
     * Request code for the image chooser; onActivityResult only passes results carrying this code
     * to the pending file callbacks.
     */
    private static final int REQUEST_CODE_FILE_CHOOSER = 10000;

    /**
     * Extra read first by loadStartUrl; its value is URL-decoded before loading.
     */
    public static final String COMMON_URL_EXTRA = "common_url";

    /**
     * Fallback extra, used only when COMMON_URL_EXTRA is absent.
     */
    public static final String URL_EXTRA = "url";

    /**
     * Extra copied into requestCode when the start page is loaded; -1 when the caller passed none.
     */
    public static final String REQUEST_CODE_EXTRA = "request_code";

    private View backView;

    private TextView titleView;

    private View closeView;

    private View divider;

    private ProgressBar progressBar;

    private WebSettings settings;

    private BridgeWebView webView;

    private LinearLayout rightButtonsContainer;

    //文件选择的回调
    private ValueCallback<Uri> filePathCallback;
    /**
     * Array callback set by onShowFileChooser; onActivityResult answers it ahead of
     * filePathCallback, and each is set to null once answered so a chooser result is delivered
     * only once.
     */
    private ValueCallback<Uri[]> filePathCallbacks;

    /**
     * Set from the intent by loadStartUrl; -1 means no request code was given.
     */
    private int requestCode = -1;

    // The page now shown; only pages of the app's own hosts reach the native handlers.
    private String pageUrl;

    /**
     * Buttons declared by the page through set_titlebar_right_btns; cleared and refilled on each
     * such call.
     */
    private ArrayList<TitleButton> titleButtons = new ArrayList<>();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_web);
        webView = findViewById(R.id.common_web_view);
        titleView = findViewById(R.id.web_title_tv);
        divider = findViewById(R.id.web_divider);
        backView = findViewById(R.id.web_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        closeView = findViewById(R.id.web_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rightButtonsContainer = findViewById(R.id.right_buttons_container);
        progressBar = findViewById(R.id.common_web_pb);
        settings = webView.getSettings();
        // Appends " demo-app/" and the app's version name to the stock user agent, so every
        // request from this view carries the app version.
        String ua = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(
                ua + " demo-app/" +
                        AppUtils.getVersionName(getApplicationContext()));


        settings.setJavaScriptEnabled(true);

        // No HTTP cache is used, so every load fetches content from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);// HTML5 支持 和上一行一起开启数据库支持


        // Bridge messages sent without a handler name go to the default handler.
        webView.setDefaultHandler(new DefaultHandler());

        webView.setWebViewClient(new CommonWebViewClient(webView));
        // Injects the bridge script from assets; CommonWebViewClient repeats this on every
        // navigation.
        BridgeUtil.webViewLoadLocalJs(webView, "file:///android_asset/WebViewJavascriptBridge.js");
        // The annotation's comma-separated list drives both registration here and the
        // support_methods reply, so a name added there also needs a case in the switch below.
        InvokeLocal annotation = getClass().getAnnotation(InvokeLocal.class);
        if (annotation != null) {
            final List<String> methods = Arrays.asList(annotation.method().split(","));
            for (int i = 0; i < methods.size(); i++) {
                // The captured index lets each anonymous handler find its own name in the switch.
                final int finalI = i;
                webView.registerHandler(methods.get(i), new BridgeHandler() {
                    @Override
                    public void handler(String data, CallBackFunction function) {
                        // Calls from pages outside the app's hosts are dropped without answering
                        // the callback; pageUrl changes in onPageStarted, so the check follows
                        // navigation.
                        if (!isAppPage(pageUrl)) {
                            return;
                        }
                        try {
                            // A registered name with no case does nothing, and exceptions thrown
                            // by any handler are logged instead of reaching the bridge.
                            switch (methods.get(finalI)) {
                                case "get_nativeinfo":
                                    getNativeInfo(data, function);
                                    break;
                                case "set_title":
                                    setWebTitle(data, function);
                                    break;
                                case "go_back":
                                    goBack(data, function);
                                    break;
                                case "load_page":
                                    loadPage(data, function);
                                    break;
                                case "set_titlebar_right_btns":
                                    setTitlebarRightButtons(data, function);
                                    break;
                                case "support_methods":
                                    supportMethods(data, function);
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }

            // The chrome client and the start URL load sit inside the annotation check, so both
            // run only when the annotation is present.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {

                    titleView.setText(title);

                }

                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    progressBar.setProgress(newProgress);
                    // At 100 the bar is hidden and the divider shown; onPageStarted makes the bar
                    // visible again for the next page.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                        divider.setVisibility(View.VISIBLE);
                    }
                }

                // 旧版 WebView 的文件选择回调
                public void openFileChooser(ValueCallback<Uri> uploadMsg) {

                    // Older WebViews call these openFileChooser overloads by name, since they are
                    // not overrides; each stores the single-Uri callback and opens the same image
                    // picker, ignoring acceptType and capture.
                    filePathCallback = uploadMsg;
                    openImageChooser();
                }

                public void openFileChooser(ValueCallback valueCallback, String acceptType) {

                    filePathCallback = valueCallback;
                    openImageChooser();
                }

                public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {

                    filePathCallback = valueCallback;
                    openImageChooser();
                }

                @Override
                public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {

                    // Returning true tells WebView the callback will be answered; onActivityResult
                    // later passes it the chosen Uris or null.
                    filePathCallbacks = filePathCallback;
                    openImageChooser();
                    return true;
                }
            });

            loadStartUrl();
        }
    }

    private void loadStartUrl() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            String url = "";
            if (intent.hasExtra(COMMON_URL_EXTRA)) {
                url = Uri.decode(intent.getStringExtra(COMMON_URL_EXTRA));
            } else if (intent.hasExtra(URL_EXTRA)) {
                url = Uri.decode(intent.getStringExtra(URL_EXTRA));
            }
            // The WebView's cookies are cleared once, as the page opens; links followed later keep
            // those that the sites set.
            CookieManager.getInstance().removeSessionCookie();
            CookieManager.getInstance().removeAllCookie();
            // Cookies are synced and pageUrl set before loadUrl, so the first request carries the
            // cookies and the first bridge call already passes the host check.
            syncCookies(getApplicationContext(), url);
            pageUrl = url;
            webView.loadUrl(url);
            requestCode = intent.getIntExtra(REQUEST_CODE_EXTRA, -1);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this page from a context that is not an activity.
     */
    public static void start(Context context, String commonUrl) {
        Intent intent = new Intent(context, CommonWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(COMMON_URL_EXTRA, commonUrl);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks the WebView history first and only falls through to the activity when
        // there is none.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();

            return true;

        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loads an empty page and clears history before detaching and destroying the view;
            // webView is null afterwards, so nothing may touch it after onDestroy.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        if (requestCode != -1) {
            if (requestCode == 1) {
            }
            if (requestCode == 2) {
            }
        }
        super.onDestroy();
    }

    /**
     * Copies cookies from the HTTP client's cookie jar, cast to PersistentCookieStore, into the
     * WebView's CookieManager. Only cookies with non-empty name, value and domain whose domain is
     * exactly one of the four listed names are taken. They are joined as "k=v;" and split back
     * into pairs, and each pair is set for all four domains and also for url when isCookieHost
     * accepts it. For example, cookies a=1 and b=2 become the pairs "a=1" and "b=2".
     */
    public void syncCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        PersistentCookieStore store = (PersistentCookieStore) HttpClient.with(getApplicationContext()).getCookieJar();
        List<Cookie> cookies = store.getCookies();

        StringBuffer buffer = new StringBuffer();
        for (Cookie cookie : cookies) {
            String key = cookie.name();
            String value = cookie.value();
            String domain = cookie.domain();
            if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value) && !TextUtils.isEmpty(domain) && ("mall.example".equals(domain) || ".mall.example".equals(domain)
                    || "store.example".equals(domain) || ".store.example".equals(domain))) {
                buffer.append(key + "=");
                buffer.append(value + ";");
            }

        }
        String value = buffer.toString();
        String[] cookiePairs = value.split(";");
        boolean cookieHost = isCookieHost(url);
        for (String cookiePair : cookiePairs) {
            cookieManager.setCookie("store.example", cookiePair);
            cookieManager.setCookie(".store.example", cookiePair);
            cookieManager.setCookie("mall.example", cookiePair);
            cookieManager.setCookie(".mall.example", cookiePair);
            if (cookieHost) {
                cookieManager.setCookie(url, cookiePair);
            }
        }


        // Before Lollipop CookieSyncManager writes the changes out; on later versions
        // CookieManager.flush does it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    private static boolean isCookieHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return "mall.example".equals(host) || host.endsWith(".mall.example")
                || "store.example".equals(host) || host.endsWith(".store.example");
    }

    /**
     * Widens isCookieHost with exact, case-insensitive matches on UrlConstants.HOST and
     * "h5.app.example"; an empty or null url is never an app page.
     */
    private static boolean isAppPage(String url) {
        String host = TextUtils.isEmpty(url) ? null : Uri.parse(url).getHost();
        return isCookieHost(url) || UrlConstants.HOST.equalsIgnoreCase(host) || "h5.app.example".equalsIgnoreCase(host);
    }

    /**
     * Keeps the bridge script and cookies in step with navigation and tracks the current URL for
     * the handler check.
     */
    private class CommonWebViewClient extends BridgeWebViewClient {

        public CommonWebViewClient(BridgeWebView webView) {
            super(webView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Re-injects the bridge script and re-syncs cookies for the new URL before the bridge
            // client decides how to handle it.
            BridgeUtil.webViewLoadLocalJs(CommonWebActivity.this.webView, "file:///android_asset/WebViewJavascriptBridge.js");
            syncCookies(getApplicationContext(), url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // pageUrl follows every page start, including redirects, so isAppPage judges the page
            // now loading.
            pageUrl = url;
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Adds one 44dp ImageView per stored button, loads its picture and, on tap, runs the button's
     * JavaScript in the page. With no buttons it empties the container; otherwise it only appends,
     * so callers clear the container first, as setTitlebarRightButtons does.
     */
    private void showTitleButtons() {
        if (titleButtons == null || titleButtons.isEmpty()) {
            rightButtonsContainer.removeAllViews();
            return;
        }
        for (final TitleButton button : titleButtons) {
            ImageView imageView = new ImageView(getActivityContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    webView.loadUrl("javascript:" + button.jsCode);
                }
            });
            imageView.setLayoutParams(new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getActivityContext(), 44.0F), DisplayUtils.dpToPx(getActivityContext(), 44.0F)));
            rightButtonsContainer.addView(imageView);
            ImageLoader.getInstance().display(imageView, button.picUrl);
        }

    }

    /**
     * Opens a system chooser for openable image content; the result comes back through
     * onActivityResult under REQUEST_CODE_FILE_CHOOSER.
     */
    private void openImageChooser() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "Image Chooser"), REQUEST_CODE_FILE_CHOOSER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Results with another request code, or arriving with no pending callback, are ignored.
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && (filePathCallback != null || filePathCallbacks != null)) {

            // A cancelled pick or a missing intent yields null, which is still delivered so the
            // pending callback is released.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

            if (filePathCallbacks != null) {
                handleFileChooserResult(requestCode, resultCode, intent);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }

        }
    }

    /**
     * Builds the Uri array for the array callback: all ClipData items when several were picked,
     * replaced by the single data URI whenever one is present, and null on cancel. Either way the
     * callback is then cleared so the page can open the chooser again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_CODE_FILE_CHOOSER && filePathCallbacks != null) {
            Uri result[] = null;
            if (resultCode == RESULT_OK && intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    result = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        result[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    result = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallbacks.onReceiveValue(result);
            filePathCallbacks = null;
        }
    }

    /**
     * Reads "title" from the JSON payload, defaulting to the empty string; malformed JSON is
     * logged and the title stays as it was. The callback is never invoked.
     */
    public void setWebTitle(String data, CallBackFunction function) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
            String title = jsonObject.optString("title", "");
            titleView.setText(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the activity whatever the WebView history holds, unlike the back button and back key.
     */
    public void goBack(String data, CallBackFunction function) {
        try {
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Parses the payload and hands its "url" to UrlRouter.open; a missing url is passed as the
     * empty string.
     */
    public void loadPage(String data, CallBackFunction function) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String title = jsonObject.optString("title", "");//页面标题
            String url = jsonObject.optString("url", "");//页面url
            int clear_history = jsonObject.optInt("clear_history", 0);
            UrlRouter.open(getActivityContext(), url);
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Clears the stored buttons and the container first, then turns the "buttons" array into
     * TitleButton entries and shows them. For example,
     * {"buttons":[{"pic":"p.png","js":"share()"}]} gives one icon that runs javascript:share()
     * when tapped.
     */
    public void setTitlebarRightButtons(String data, CallBackFunction function) {
        titleButtons.clear();
        showTitleButtons();
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONArray buttons = jsonObject.optJSONArray("buttons");
            if (buttons != null) {
                for (int i = 0; i < buttons.length(); i++) {
                    JSONObject object = buttons.optJSONObject(i);
                    TitleButton titleButton = new TitleButton();
                    titleButton.buttonId = object.optString("id", "");
                    titleButton.picUrl = object.optString("pic", "");
                    titleButton.title = object.optString("title", "");
                    titleButton.jsCode = object.optString("js", "");
                    titleButtons.add(titleButton);
                }
            }
            showTitleButtons();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Replies to the page with the common parameter string built by WebJsonUtils.
     */
    public void getNativeInfo(String data, CallBackFunction function) {
        String result = WebJsonUtils.buildCommonParams(getActivityContext());
        function.onCallBack(result);

    }

    /**
     * Builds a parameter list mapping every annotated method name to "true" and replies with
     * WebJsonUtils.toQuotedJson of it; when the annotation is missing, no reply is sent.
     */
    public void supportMethods(String data, CallBackFunction function) {
        InvokeLocal annotation = getClass().getAnnotation(InvokeLocal.class);
        if (annotation != null) {
            List<String> methods = Arrays.asList(annotation.method().split(","));
            if (!EmptyUtil.isEmpty(methods)) {
                ParamBuilder paramBuilder = new ParamBuilder();
                for (String method : methods) {
                    paramBuilder.append(method, "true");
                }

                String result = WebJsonUtils.toQuotedJson(paramBuilder.getParamList());
                function.onCallBack(result);
            }
        }

    }

    /**
     * 根据参数名称调用WEB页面的JS，并输出所需要的参数
     */
    public void callJs(final String cmd, String param) {
        // param names the page's JS function and cmd becomes its single string argument; the call
        // is skipped while finishing or when EmptyUtil.isNull reports either argument.
        if (this.isFinishing() || EmptyUtil.isNull(param) || EmptyUtil.isNull(cmd)) return;
        // 转义参数，避免破坏单引号内的 JS 字符串
        String safeCmd = cmd.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // For example, param "onResult" and cmd it's give "javascript: onResult('it\'s')".
        final String script = "javascript: " + param + "('" + safeCmd + "')";
        // Posted to the UI thread because WebView calls must run there, which lets callers use
        // this from any thread.
        this.runOnUiThread(new Runnable() {
            public void run() {
                webView.loadUrl(script, WebViewHeadSetting.headMap);
            }
        });
    }

    /**
     * Holds one button parsed from a set_titlebar_right_btns payload.
     */
    private class TitleButton {
        String buttonId;
        String picUrl;
        String title;
        String jsCode;
    }
}
