/*
 * Tests DetailActivity with StubServer. It covers the item's title, price and coupon, and the buy
 * button's path through login and TradeHelper to a coupon link opened as a VIEW intent. It also
 * covers the share sheet a partner gets. open starts the detail for an item id from a throwaway
 * activity, builds it from the captured intent and waits until the title is filled, which shows
 * the detail reply has been applied.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.share.ShareDialog;
import com.norvonix.partner.util.TradeHelper;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J10: the deal's detail, buying through the trade SDK and sharing it. */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    private DetailActivity open(String numIid) {
        DetailActivity.start(Robolectric.buildActivity(Activity.class).setup().get(), numIid);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // TextView.length() is the length of its text, so the title counts as filled once it holds
        // any character.
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.detail_title)).length() > 0);
        return detail;
    }

    @Test
    public void detailShowsAndBuyReachesTheCouponPageAfterLogin() {
        DetailActivity detail = open("600101");
        assertEquals("韩版宽松连衣裙", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("¥129.00", ((TextView) detail.findViewById(R.id.detail_price)).getText().toString());
        assertEquals("30元优惠券", ((TextView) detail.findViewById(R.id.detail_coupon)).getText().toString());

        detail.findViewById(R.id.detail_buy).performClick();
        // With no session, buy starts LoginActivity instead of buying.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TestSupport.login("13800000001");
        // The empty loop drains the start queue, so the next read sees only what the next click
        // starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what logging in opened
        }
        // The first buy with a session is asserted to leave TradeHelper logged in; the coupon link
        // is checked on the following click.
        detail.findViewById(R.id.detail_buy).performClick();
        assertTrue(TradeHelper.isLoggedIn());

        // the partner's ad zone (pid mm_10001_2001_3001) goes into the coupon link that the trade SDK opens
        Intent coupon = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/h5/coupon?item_id=600101&ad_id=3001"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        // Makes this exact VIEW intent resolvable to an installed package, so the trade path can
        // start it like a real browser link.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(coupon, browser);
        detail.findViewById(R.id.detail_buy).performClick();
        // peekNextStartedActivity leaves the intent in place, so the following
        // getNextStartedActivity returns the same one.
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(coupon.getData(), shadowOf(app).getNextStartedActivity().getData());

        // a partner sees the share button, which opens the share sheet
        View share = open("600101").findViewById(R.id.detail_share);
        assertEquals(View.VISIBLE, share.getVisibility());
        share.performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShareDialog));
        // Waits until the latest dialog has closed before the test ends.
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
