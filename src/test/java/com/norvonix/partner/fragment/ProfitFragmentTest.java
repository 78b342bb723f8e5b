/*
 * Checks the income tab in its two layouts. layout_proxy, with commission cells and section rows,
 * is for a partner; layout_noproxy, with a pitch header and comment container, is for a member or
 * a logged-out user. incomeTab taps tab 3 and returns only once one layout is visible and has
 * rows. opens clicks a view and reports which activity that started. The push-key test links
 * stored preferences, EventBus and MainActivity's tab dot, so the keys must be stored before the
 * main screen is built.
 */
package com.norvonix.partner.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.bean.PushIncomeExtendBean;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.framework.http.json.JsonParser;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** J17: the income tab (tab 3 of MainActivity) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ProfitFragmentTest {

    /**
     * No login happens here, so the logged-out test gets the logged-out tab by default and the
     * others log in first.
     */
    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    /** The income tab of a new MainActivity once its data has come. */
    private static View incomeTab(MainActivity main) {
        Screens.tap(main, 3);
        View income = Screens.page(main, ProfitFragment.class);
        View proxy = income.findViewById(R.id.layout_proxy);
        View pitch = income.findViewById(R.id.layout_noproxy);
        // Either layout ends the wait, since which one shows depends on the account, and its rows
        // are required so no test reads a visible but empty layout.
        Screens.passUntil(() -> proxy.getVisibility() == View.VISIBLE && ((ViewGroup) income.findViewById(R.id.sections)).getChildCount() > 0
                || pitch.getVisibility() == View.VISIBLE && ((ViewGroup) income.findViewById(R.id.container)).getChildCount() > 0);
        return income;
    }

    private static View incomeTab() {
        return incomeTab(Screens.main().get());
    }

    private static String opens(View row) {
        Screens.clearStarted();
        row.performClick();
        Intent next = Screens.next();
        // Null when the click started nothing, so the caller's assertEquals reports a mismatch
        // instead of throwing.
        return next == null ? null : next.getComponent().getClassName();
    }

    /** meta.is_partner true: identity, totals, commission cells and section rows that route their links. */
    @Test
    public void aPartnerSeesIncomeAndItsRowsRoute() {
        TestSupport.login("13800000001");
        View income = incomeTab();
        assertEquals(View.VISIBLE, income.findViewById(R.id.layout_proxy).getVisibility());
        assertEquals(View.GONE, income.findViewById(R.id.layout_noproxy).getVisibility());
        assertEquals("合伙人", Screens.text(income, R.id.identity));
        // The grand total must read as digits, a dot and exactly two decimals, such as 12.50.
        assertTrue(Screens.text(income, R.id.grand_total).matches("\\d+\\.\\d\\d"));
        assertEquals(4, ((ViewGroup) income.findViewById(R.id.commissions)).getChildCount());
        View sections = income.findViewById(R.id.sections);
        // withText finds the label; its parent is the whole row, whose fourth child holds the
        // partner count.
        assertEquals("25位", ((TextView) ((ViewGroup) Screens.withText(sections, "我的合伙人").getParent()).getChildAt(3)).getText().toString());
        // The row, not its label, takes the click.
        assertEquals("com.norvonix.partner.activity.CmPartnerActivity", opens((View) Screens.withText(sections, "我的合伙人").getParent()));
        assertEquals("com.norvonix.partner.activity.IncomeBillActivity", opens((View) Screens.withText(sections, "结算账单").getParent()));
        assertEquals("com.norvonix.partner.activity.CommonWebActivity", opens(income.findViewById(R.id.rule)));
    }

    /** meta.is_partner false: the pitch at its picture's ratio, the same comments after a pull; the header opens the application. */
    @Test
    public void aMemberSeesThePitchWhoseHeaderOpensTheApplication() {
        TestSupport.login("13800000002");
        View income = incomeTab();
        assertEquals(View.GONE, income.findViewById(R.id.layout_proxy).getVisibility());
        assertEquals("成为合伙人，分享赚佣金", Screens.text(income, R.id.title));
        assertEquals(4, ((ViewGroup) income.findViewById(R.id.container)).getChildCount());
        PtrFrameLayout ptr = income.findViewById(R.id.ptr);
        int asked = StubServer.requests("proxy/v1/income").size();
        ptr.autoRefresh(true, 0);
        // Waits both for the new request and for the refresh to end, so the comments are counted
        // after the reply is shown; 4 again means they were replaced, not added.
        Screens.passUntil(() -> StubServer.requests("proxy/v1/income").size() > asked && !ptr.isRefreshing());
        assertEquals(4, ((ViewGroup) income.findViewById(R.id.container)).getChildCount());
        View header = income.findViewById(R.id.titleimg);
        // Integer maths keeps a 750 by 420 ratio: a width of 1080 gives 1080 * 420 / 750 = 604.
        assertEquals(DisplayUtils.screenWidth * 420 / 750, header.getLayoutParams().height);
        assertEquals("com.norvonix.partner.activity.ApplyProxyActivity", opens(header));
    }

    /** Logged out: the pitch from no_proxy_info, the same comments after a pull, the header asks for login. */
    @Test
    public void loggedOutThePitchKeepsItsCommentsOnAPullAndAsksForLogin() {
        View income = incomeTab();
        LinearLayout comments = income.findViewById(R.id.container);
        assertEquals(4, comments.getChildCount());
        PtrFrameLayout ptr = income.findViewById(R.id.ptr);
        // Logged out, the pitch comes from no_proxy_info, so that path's requests are counted and
        // not the income path's.
        int asked = StubServer.requests("operation/v1/no_proxy_info").size();
        ptr.autoRefresh(true, 0);
        Screens.passUntil(() -> StubServer.requests("operation/v1/no_proxy_info").size() > asked && !ptr.isRefreshing());
        assertEquals(4, comments.getChildCount());
        assertEquals("com.norvonix.partner.activity.LoginActivity", opens(income.findViewById(R.id.titleimg)));
    }

    /** Stored push keys light their rows and the tab-3 dot on the first opening, the push event lights more; a tap clears its row's key only. */
    @Test
    public void pushKeysLightTheirRowsAndATapClearsOnlyItsKey() {
        TestSupport.login("13800000001");
        SharedPreferencesHelper prefs = SharedPreferencesHelper.getDefaultInstance(BaseApplication.application);
        // Stored before Screens.main builds the screen, so the first opening of the tab already
        // reads both keys.
        prefs.putString("push_extend", "{\"data\":{\"push_keys\":[\"partner\",\"vip\"]}}");
        ActivityController<MainActivity> controller = Screens.main();
        View sections = incomeTab(controller.get()).findViewById(R.id.sections);
        ViewGroup partners = (ViewGroup) Screens.withText(sections, "我的合伙人").getParent();
        ViewGroup orders = (ViewGroup) Screens.withText(sections, "我的订单").getParent();
        // Child 1 of a row is its red dot; the partner key lights the partners row, while nothing
        // has lit the orders row yet.
        assertEquals(View.VISIBLE, partners.getChildAt(1).getVisibility());
        assertEquals(View.GONE, orders.getChildAt(1).getVisibility());
        View tabDot = ((ViewGroup) controller.get().findViewById(R.id.tab_container)).getChildAt(3).findViewById(R.id.tab_item_red);
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        // Hidden by hand first, so seeing it again below proves the event lit it.
        controller.get().setRedDotVisible(3, View.GONE);
        // The bean goes straight onto EventBus with no push receiver involved, and the rows are
        // checked with no wait after it.
        EventBus.getInstance().post(JsonParser.fromJson("{\"data\":{\"push_keys\":[\"order\"]}}", PushIncomeExtendBean.class));
        assertEquals(View.VISIBLE, orders.getChildAt(1).getVisibility());
        assertEquals(View.VISIBLE, tabDot.getVisibility());
        partners.performClick();
        assertEquals(View.GONE, partners.getChildAt(1).getVisibility());
        // Clicking the partners row removes only its key, so partner and vip become vip; the order
        // key from the event never reached the stored value.
        assertEquals("{\"data\":{\"push_keys\":[\"vip\"]}}", prefs.getString("push_extend", ""));
    }
}
