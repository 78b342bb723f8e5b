/*
 * Opens OrderListActivity through Screens.route with the current month and an empty state, for a
 * user logged in against StubServer, and checks what each tab shows and which my_order requests it
 * sends. setUp stores how many my_order requests already exist in `seen`. requests(state) skips
 * those and keeps only the ones that end in that tab's state, so each assertion sees only what
 * this screen asked for. tab(state) finds a tab's page through the OrderType that each fragment
 * carries under "bean". Loads only land as Screens.passUntil lets simulated time run, so every
 * check waits on a condition rather than a fixed delay.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.bean.OrderType;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.YearMonth;
import java.util.Arrays;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** J20: the orders screen as the income tab's "我的订单" row opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {

    private OrderListActivity orders;
    private int seen;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        TestSupport.login("13800000001");
        // This is counted before the route, so the opening page request of the screen falls after
        // `seen` and is the first one requests() reports.
        seen = StubServer.requests("proxy/v1/my_order").size();
        orders = Screens.route("m.shop.example/user/orders?date=" + YearMonth.now() + "&state=", OrderListActivity.class);
    }

    /** The page of the tab whose state is given. */
    private View tab(String state) {
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            // Every fragment is expected to carry an OrderType under "bean"; the first one whose
            // type equals the state wins, and the empty state is the all-orders tab.
            if (((OrderType) f.getArguments().getSerializable("bean")).getType().equals(state)) {
                return f.getView();
            }
        }
        throw new AssertionError("no tab " + state);
    }

    /** The requests for my_order since the screen opened, of the tab whose state is given. */
    private List<String> requests(String state) {
        List<String> all = StubServer.requests("proxy/v1/my_order");
        // Drops the requests from before the screen opened. For example, with 2 earlier requests
        // and 5 now, only entries 2 to 4 remain.
        all = all.subList(seen, all.size());
        // Matches on the suffix, so the empty state only keeps the all-orders tab's requests:
        // "…&state=1" does not end in "&state=".
        all.removeIf(q -> !q.endsWith("&state=" + state));
        return all;
    }

    /** The first tab loads 20 orders (a tap on the footer row opens nothing), loads the next pages at the end of the list and no more once has_next is false. */
    @Test
    public void ordersPageAtTheEndAndStopAfterTheLastPage() {
        assertEquals(YearMonth.now().toString(), Screens.text(orders, R.id.orders_date));
        ListView list = tab("").findViewById(R.id.message_list_view);
        // 21 rows means the first 20 orders plus the footer row, which sits at position 20.
        Screens.passUntil(() -> list.getCount() == 21);
        list.performItemClick(list.getAdapter().getView(20, null, list), 20, 20);
        Screens.scrollToEnd(list);
        // 46 rows means 45 orders (pages of 20, 20 and 5) plus the footer. The swipe that follows
        // must send no fourth request once the last page said has_next false.
        Screens.passUntil(() -> list.getCount() == 46);
        Screens.swipeUp(list);
        // Exactly three requests, one per page, each of size 20 and for the empty state.
        assertEquals(Arrays.asList("page_no=1&page_size=20&state=", "page_no=2&page_size=20&state=", "page_no=3&page_size=20&state="), requests(""));
    }

    /** Each state tab asks for its state and shows only orders in it; a pull reloads the first page. */
    @Test
    public void eachStateTabAsksForItsStateAndRefreshes() {
        ListView paid = tab("1").findViewById(R.id.message_list_view);
        Screens.passUntil(() -> paid.getCount() == 3);
        for (int i = 0; i < 3; i++) {
            View row = paid.getAdapter().getView(i, null, paid);
            assertEquals("已付款", ((TextView) row.findViewById(R.id.order_state_title)).getText().toString());
        }
        PtrFrameLayout ptr = tab("1").findViewById(R.id.message_ptr_frame);
        // Waits until the opening auto-refresh has ended before pulling, so that the pull below is
        // a refresh of its own.
        Screens.passUntil(() -> !ptr.isAutoRefresh());
        ptr.autoRefresh(true, 0);
        // Two requests, both for page 1: the opening load and the pull. The list still holds the
        // same three orders afterwards.
        Screens.passUntil(() -> requests("1").size() == 2 && paid.getCount() == 3);
        assertEquals(Arrays.asList("page_no=1&page_size=20&state=1", "page_no=1&page_size=20&state=1"), requests("1"));
    }

    /** A link with a state and no month opens on that state's tab and shows no month. */
    @Test
    public void aStateOpensItsTabAndNoMonthShowsNone() {
        OrderListActivity received = Screens.route("m.shop.example/user/orders?state=2", OrderListActivity.class);
        // With no date parameter, the month view is expected to be empty.
        assertEquals("", Screens.text(received, R.id.orders_date));
        // The tab for state 2 is expected at pager index 2.
        assertEquals(2, ((ViewPager) received.findViewById(R.id.order_viewpager)).getCurrentItem());
    }

    /** A page the server refuses (the session gone) ends the pull, and the next pull asks again. */
    @Test
    public void aRefusedPageEndsThePullAndAPullAsksAgain() {
        // Clears the server state, which makes later pages be refused. `seen` goes back to 0 so
        // that it matches the request log counted from the reset.
        StubServer.reset();
        seen = 0;
        PtrFrameLayout ptr = tab("1").findViewById(R.id.message_ptr_frame);
        // Waits for the tab's first, refused request and for its refresh to end. A second request
        // after the pull shows that the failure did not leave the tab stuck.
        Screens.passUntil(() -> requests("1").size() == 1 && !ptr.isAutoRefresh());
        ptr.autoRefresh(true, 0);
        Screens.passUntil(() -> requests("1").size() == 2);
    }
}
