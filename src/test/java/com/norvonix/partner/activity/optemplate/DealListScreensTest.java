/*
 * Opens the deal-list activities through their routes and checks four things: that each grid fills
 * under its title, the header picture where there is one, that a reused cell shows the saving
 * again, and that tapping a deal starts DetailActivity with its num_iid. Two more tests cover the
 * empty guide for a keyword that matches nothing and the topic share sheet with its server-given
 * texts and link. The helpers treat any cell whose adapter item is null as something other than a
 * deal, such as the header held in cell 0. count() and item() skip those cells, and opensDetail()
 * taps the first real deal.
 */
package com.norvonix.partner.activity.optemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.bean.Couponbrand;
import com.norvonix.partner.bean.OptemplateBean;
import com.norvonix.partner.share2.ShareDialog;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.EmptyGuideCommonView;
import com.norvonix.partner.view.HomeHeaderView;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J13 the deal list screens from their routes, J12 the topic share. */
@RunWith(RobolectricTestRunner.class)
public class DealListScreensTest {

    /**
     * The title parameter is percent-encoded UTF-8. The tests expect it decoded in the screen's
     * title and in the share sheet's subtitle, and the topic value shows up again in the shared
     * link.
     */
    private static final String TOPIC = "m.shop.example/op/topic?topic=k9&title=19%E5%9D%979%E4%B8%93%E5%8C%BA";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    /** Each screen loads its deals under its title (and header picture); a deal tap routes the deal's URL to its detail. */
    @Test
    public void eachDealListScreenOpenedByItsRouteLoadsItsDeals() {
        Activity coupons = Screens.route("m.shop.example/op/category/coupons?q=&title=%E9%A2%86%E5%88%B8%E4%B8%AD%E5%BF%83&channel=", CategoryCouponsActivity.class);
        // The coupons screen has no header picture, so `loaded` does not check for one.
        opensDetail(loaded(coupons.getWindow().getDecorView(), false));
        assertEquals("领券中心", Screens.text(coupons, R.id.title));

        Activity brand = Screens.route("m.shop.example/op/brand_coupons", PinpaitemaiActivity.class);
        GridView brandGrid = loaded(brand.getWindow().getDecorView(), true);
        opensDetail(brandGrid);
        assertEquals("大牌特卖", Screens.text(brand, R.id.title));
        // a cell that hid the saving of a deal without a coupon shows it again once reused for a deal with one
        int without = -1;
        int with = -1;
        for (int c = 0; c < brandGrid.getAdapter().getCount(); c++) {
            Object deal = brandGrid.getAdapter().getItem(c);
            if (deal != null) {
                if (((OptemplateBean.ResultsBean) deal).getCoupon_price().isEmpty()) without = c; else with = c;
            }
        }
        // The view built for a deal without a coupon is passed as the convertView for a deal with
        // one. The adapter therefore has to set the saving's visibility on every bind, not only
        // hide it.
        View reused = brandGrid.getAdapter().getView(with, brandGrid.getAdapter().getView(without, null, brandGrid), brandGrid);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.item_homecategoryfragment_deal_rate).getVisibility());

        Activity topic = Screens.route(TOPIC, CategoryStyleTwoActivity.class);
        GridView topicGrid = loaded(topic.getWindow().getDecorView(), true);
        assertEquals("19块9专区", Screens.text(topic, R.id.title));
        for (int i = 0; i < count(topicGrid); i++) {
            // Every topic deal's use_quan_price must be at most 19.9.
            assertTrue(Double.parseDouble(((OptemplateBean.ResultsBean) item(topicGrid, i)).getUse_quan_price()) <= 19.9);
        }

        Activity hot = Screens.route("m.shop.example/op/baokuan", CategoryStyleOneActivity.class);
        ViewPager pager = hot.findViewById(R.id.secondcategory_viewpager);
        // The pager adapter appears once the category list arrives, and it is expected to hold 4
        // pages.
        Screens.passUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        assertEquals("女装", pager.getAdapter().getPageTitle(0).toString());
        // Waits for the first page's fragment to have a view before searching its grid.
        Screens.passUntil(() -> ((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
        opensDetail(loaded(((FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView(), false));
    }

    /** A keyword that no coupon matches shows the empty guide in the grid. */
    @Test
    public void couponsMatchingNothingShowTheEmptyGuide() {
        Activity coupons = Screens.route("m.shop.example/op/category/coupons?q=zzzz&title=&channel=", CategoryCouponsActivity.class);
        GridView grid = coupons.findViewById(R.id.fragment_home_category_recy);
        Screens.passUntil(() -> grid.getChildAt(0) instanceof EmptyGuideCommonView && grid.getChildAt(0).getVisibility() == View.VISIBLE);
    }

    /** Logged in, the topic's share button (on once the server names the share URL) opens the sheet; a platform gets the server's web config. */
    @Test
    public void topicShareShowsConfigFromTheServer() {
        TestSupport.login("13800000001");
        // Installs a package and registers an ACTION_SEND text/plain handler for it, so the share
        // sheet's share_dialog_wx button has something to start.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.tencent.mm";
        chat.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.tencent.mm"), chat);

        Activity topic = Screens.route(TOPIC, CategoryStyleTwoActivity.class);
        View share = topic.findViewById(R.id.im_share);
        // The share button only turns visible once the server has named the share URL.
        Screens.passUntil(() -> share.getVisibility() == View.VISIBLE);
        share.performClick();
        // get() throws if no ShareDialog was shown by the tap.
        ShareDialog sheet = (ShareDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareDialog).findFirst().get();
        TextView subtitle = sheet.findViewById(R.id.share_dialog_subtitle);
        // The subtitle is filled in later from the server, so the test waits for it before
        // asserting.
        Screens.passUntil(() -> subtitle.getText().length() > 0);
        assertEquals("分享此专题", ((TextView) sheet.findViewById(R.id.share_dialog_title)).getText().toString());
        assertEquals("19块9专区", subtitle.getText().toString());

        // The expected link carries the logged-in user's id from UserSession.
        String link = "http://h5.app.example/app_h5/topic?topic=k9&user_id=" + UserSession.getUserId() + "&p_t=partner";
        sheet.findViewById(R.id.share_dialog_wx).performClick();
        Screens.passUntil(() -> shadowOf(topic).peekNextStartedActivity() != null);
        Intent sent = shadowOf(topic).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        // The text sent is the share copy, a newline, and then the link.
        assertEquals("好物专题，领券更省钱\n" + link, sent.getStringExtra(Intent.EXTRA_TEXT));

        sheet.findViewById(R.id.share_dialog_copylink).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying the link lands on the clipboard only as time passes.
        Screens.passUntil(() -> clipboard.getText() != null);
        assertEquals(link, clipboard.getText().toString());
    }

    /** The screen's grid once its deals show, and its header picture when it has one. */
    private static GridView loaded(View screen, boolean picture) {
        GridView grid = screen.findViewById(R.id.fragment_home_category_recy);
        Screens.passUntil(() -> count(grid) > 0);
        // After the deals show, 1500 ms let delayed work on the grid finish before the header or
        // the taps are checked.
        Screens.pass(1500);
        if (picture) {
            assertEquals(View.VISIBLE, headerPicture(grid).getVisibility());
        }
        return grid;
    }

    /** The picture of the grid's HomeHeaderView (the first cell holds the header). */
    private static View headerPicture(GridView grid) {
        ViewGroup cell = (ViewGroup) grid.getAdapter().getView(0, null, grid);
        // The picture is the first child of the HomeHeaderView in cell 0.
        return ((HomeHeaderView) cell.getChildAt(0)).getChildAt(0);
    }

    private static void opensDetail(GridView grid) {
        // Clears earlier started intents, so Screens.next returns the one from this tap.
        Screens.clearStarted();
        int first = 0;
        while (grid.getAdapter().getItem(first) == null) first++;
        grid.getAdapter().getView(first, null, grid).performClick();
        Intent detail = Screens.next();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // item(grid, 0) is the first non-null cell, the same deal that was just tapped.
        assertEquals(numIid(item(grid, 0)), detail.getStringExtra(DetailActivity.NUM_IID_EXTRA));
    }

    private static int count(GridView grid) {
        ListAdapter cells = grid.getAdapter();
        int count = 0;
        // Treats a grid without an adapter as empty, so passUntil keeps waiting instead of
        // failing.
        for (int i = 0; cells != null && i < cells.getCount(); i++) {
            if (cells.getItem(i) != null) count++;
        }
        return count;
    }

    /** The i-th deal of the grid. */
    private static Object item(GridView grid, int i) {
        ListAdapter cells = grid.getAdapter();
        for (int c = 0; c < cells.getCount(); c++) {
            // i counts down once per deal. For example, with i = 1, a null header at 0 and deals
            // at 1 and 2: cell 1 makes i 0, and cell 2 matches and is returned.
            if (cells.getItem(c) != null && i-- == 0) return cells.getItem(c);
        }
        throw new AssertionError("no deal " + i);
    }

    private static String numIid(Object deal) {
        // Coupon screens bind Couponbrand.ResultsBean and the other screens bind
        // OptemplateBean.ResultsBean, so the type decides which getter is used.
        return deal instanceof Couponbrand.ResultsBean ? ((Couponbrand.ResultsBean) deal).getNum_iid()
                : ((OptemplateBean.ResultsBean) deal).getNum_iid();
    }
}
