/*
 * Calls UrlRouter.open from a bare Activity and checks what it starts. A path on the app's host
 * opens its screen with the query parameters as string extras. Unknown paths open
 * CommonWebActivity with the full URL, and the invite link shows a ShareDialog. A link with a
 * %user_pid% placeholder goes to LoginActivity first and, once logged in, to
 * AlibcWithInnerWebviewActivity with the pid filled in. The alibc path starts an ACTION_VIEW
 * intent. Started intents are read from the application's shadow.
 */
package com.norvonix.partner.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.CommonWebActivity;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.share.ShareDialog;
import com.norvonix.partner.web.AlibcWithInnerWebviewActivity;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;

/** J16: links opened through UrlRouter reach their screens. */
@RunWith(RobolectricTestRunner.class)
public class UrlRouterTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        // A plain Activity is enough as the context the router starts from.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A path of the app's host opens its screen with the query as extras, other pages the web page, the invite link the share sheet. */
    @Test
    public void routeOpensItsScreenWithQueryExtras() {
        assertTrue(UrlRouter.open(home, "https://m.shop.example/goods/detail?num_iid=600101&model_type=2"));
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // Query values arrive as string extras, including the numeric ones.
        assertEquals("600101", detail.getStringExtra("num_iid"));
        assertEquals("2", detail.getStringExtra("model_type"));

        UrlRouter.open(home, "https://m.shop.example/goods/nowhere?a=1");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), web.getComponent().getClassName());
        // The unchanged URL is handed over under "common_url".
        assertEquals("https://m.shop.example/goods/nowhere?a=1", web.getStringExtra("common_url"));

        UrlRouter.open(home, "https://m.shop.example/user/share?type=invite");
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShareDialog));
        // The test only ends once the latest dialog is no longer showing.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** A %user_pid% link asks for login, then trade login, then opens in the in-app trade page with the pid. */
    @Test
    public void pidLinkGoesThroughLoginAndTradeLoginToTheTradePage() throws Exception {
        String link = "https://s.click.taobao.com/t?pid=%user_pid%&id=600101";
        assertTrue(UrlRouter.open(home, link));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen receives the original link, placeholder and all, under "scheme".
        assertEquals(link, login.getStringExtra("scheme"));

        TestSupport.login("13800000001");
        // Empties the queue of screens started by logging in, so the next read is the router's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what logging in opened
        }
        UrlRouter.open(home, link);
        Intent trade = shadowOf(app).getNextStartedActivity();
        assertEquals(AlibcWithInnerWebviewActivity.class.getName(), trade.getComponent().getClassName());
        // The expected URL is the link with the placeholder replaced by a pid.
        String url = "https://s.click.taobao.com/t?pid=mm_10001_2001_3001&id=600101";
        // The "url" extra is URL-encoded, so it is decoded before comparing.
        assertEquals(url, URLDecoder.decode(trade.getStringExtra("url"), "UTF-8"));
        Activity page = Robolectric.buildActivity(AlibcWithInnerWebviewActivity.class, trade).setup().get();
        // The trade page must load the decoded URL into its WebView.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.alibc_inner_webview)).getLastLoadedUrl());

        // "alibc" on the app's host opens the trade SDK's orders page
        Intent orders = new Intent(Intent.ACTION_VIEW, Uri.parse("https://h5.mall.example/orders?status=0&all=false"));
        // Registers a handler for the expected ACTION_VIEW intent, so that starting it resolves.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(orders, browser);
        assertTrue(UrlRouter.open(home, "https://m.shop.example/alibc/orders"));
        // Only the data URI of the started intent is compared.
        assertEquals(orders.getData(), shadowOf(app).getNextStartedActivity().getData());
    }
}
