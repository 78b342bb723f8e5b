/*
 * Tests CommonWebActivity's WebView: cookies handed from the app's HTTP client to the WebView's
 * CookieManager, and the jsbridge that answers native-info requests. open starts the page through
 * CommonWebActivity.start, takes the intent from the application's shadow, builds the activity
 * from it and returns its WebView. Bridge messages are simulated by passing a jsbridge URL to the
 * WebView client's shouldOverrideUrlLoading, and the reply is read back as the last javascript:
 * URL the shadow WebView loaded.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.stub.StubServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/** J15: the web page and its JS bridge. */
@RunWith(RobolectricTestRunner.class)
public class CommonWebActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    private WebView open(String url) {
        CommonWebActivity.start(app, url);
        // The intent is taken from the application's shadow, so start must go through the
        // application context; the read also removes the intent from the queue.
        CommonWebActivity page = Robolectric.buildActivity(CommonWebActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        return (WebView) page.findViewById(R.id.common_web_view);
    }

    /** The page loads its URL with the app's cookies of the shop domains in the WebView; a followed link keeps the site's own. */
    @Test
    public void pageLoadsItsUrlWithTheAppsCookies() {
        HttpUrl shop = HttpUrl.get("https://h5.mall.example/");
        // The Domain attribute is set to the parent domain, so the cookie also matches the h5
        // subdomain the page loads.
        HttpClient.with(app).getCookieJar().saveFromResponse(shop,
                Collections.singletonList(Cookie.parse(shop, "sid=s123; Domain=mall.example; Path=/")));
        String url = "https://h5.mall.example/page?id=1";

        WebView webView = open(url);

        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Finding the app's cookie here shows the page copied the client's cookies into
        // CookieManager before it loaded.
        assertTrue(CookieManager.getInstance().getCookie(url).contains("sid=s123"));

        // This cookie is set by the site inside the WebView. It must survive the followed link, so
        // the cookie copy for the next URL must add to the WebView's cookies and not replace them.
        CookieManager.getInstance().setCookie(url, "cart=c1");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://h5.mall.example/next");
        assertTrue(CookieManager.getInstance().getCookie("https://h5.mall.example/next").contains("cart=c1"));
    }

    /** get_nativeinfo, sent by the page as a jsbridge message, is answered with the signed-in user. */
    @Test
    public void bridgeAnswersNativeInfoWithTheUser() throws Exception {
        TestSupport.login("13800000001");
        WebView webView = open("https://m.shop.example/h5/web/page");

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jsbridge://message?handler=get_nativeinfo&callbackId=cb_1&data=");

        String js = shadowOf(webView).getLastLoadedUrl();
        String prefix = "javascript:WebViewJavascriptBridge._handleResponse(";
        assertTrue(js, js.startsWith(prefix));
        // The reply has the form _handleResponse(callbackId, data). Wrapping the argument text in
        // brackets parses both arguments as a JSON array, and the second argument is itself a JSON
        // string that holds an object.
        JSONArray args = new JSONArray("[" + js.substring(prefix.length(), js.length() - 1) + "]");
        assertEquals("cb_1", args.getString(0));
        JSONObject info = new JSONObject(args.getString(1));
        assertEquals("10001", info.getString("user_id"));
        // The user id and role come from the user who logged in at the start of this test.
        assertEquals("0", info.getString("user_role"));
    }

    /** A page of another site that the router opened gets no answer from the native handlers. */
    @Test
    public void bridgeAnswersOnlyTheAppsOwnPages() {
        // A host outside the app's shop domains.
        WebView webView = open("https://www.example.org/news");

        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView,
                "jsbridge://message?handler=get_nativeinfo&callbackId=cb_1&data=");

        // The last loaded URL is not a bridge reply, so no handler answered this page.
        assertFalse(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:WebViewJavascriptBridge._handleResponse("));
    }
}
