/*
 * Opens CmPartnerActivity and CmVipActivity through Screens.route for a logged-in user and checks
 * their paging, their total line and pull-to-refresh against StubServer. Each list ends with one
 * footer row, so a row count is always the number of entries plus one. footer() reads the text of
 * that last row, which is a CommonLoadMoreView.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.srain.cube.views.ptr.PtrFrameLayout;

/** J21: the partner and friend lists as the income tab's rows open them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeamListsTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        TestSupport.login("13800000001");
    }

    private static String footer(ListView list) {
        // Builds the last position of the adapter without a convertView, which gives the footer's
        // current text.
        CommonLoadMoreView more = (CommonLoadMoreView) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return Screens.text(more, R.id.common_load_more_tv);
    }

    /** 25 partners: page 1, the rest at the end of the list with the total of both pages, then no more; a pull starts over. */
    @Test
    public void partnersPageOnWithTheirTotalAndRefresh() {
        CmPartnerActivity partners = Screens.route("m.shop.example/cm/partner", CmPartnerActivity.class);
        assertEquals("我的合伙人", Screens.text(partners, R.id.title));
        ListView list = partners.findViewById(R.id.list_view);
        // 21 rows means 20 partners plus the footer. The total counts only the partners loaded so
        // far.
        Screens.passUntil(() -> list.getCount() == 21);
        assertEquals("共20位合伙人", Screens.text(partners, R.id.total_info));
        Screens.scrollToEnd(list);
        // 26 rows means all 25 partners plus the footer, and the total now covers both pages.
        Screens.passUntil(() -> list.getCount() == 26);
        assertEquals("共25位合伙人", Screens.text(partners, R.id.total_info));
        assertEquals("没有更多了", footer(list));
        ((PtrFrameLayout) partners.findViewById(R.id.ptr_frame)).autoRefresh(true, 0);
        Screens.passUntil(() -> list.getCount() == 21);
        assertEquals("共20位合伙人", Screens.text(partners, R.id.total_info));
    }

    /** A pull while the next page is on its way starts over with page 1 alone; the late page is dropped. */
    @Test
    public void aPullDropsThePageOnItsWay() {
        CmPartnerActivity partners = Screens.route("m.shop.example/cm/partner", CmPartnerActivity.class);
        ListView list = partners.findViewById(R.id.list_view);
        PtrFrameLayout ptr = partners.findViewById(R.id.ptr_frame);
        Screens.passUntil(() -> list.getCount() == 21);
        // Selecting the last entry and swiping puts the list at its end, which asks for page 2.
        // The posted refresh runs as that request goes out.
        list.setSelection(20);
        Screens.pass(100);
        list.post(() -> ptr.autoRefresh(true, 0));
        Screens.swipeUp(list, 100);
        // Three requests means the first page, page 2 and the refresh's page 1.
        Screens.passUntil(() -> StubServer.requests("proxy/v1/my_partner").size() == 3 && !ptr.isRefreshing());
        // The extra 500 ms give the late page 2 time to arrive. It must not be appended, so the
        // list stays at 21 rows.
        Screens.pass(500);
        assertEquals(21, list.getCount());
        assertEquals("共20位合伙人", Screens.text(partners, R.id.total_info));
    }

    /** 26 friends: after both pages the total counts all of them. */
    @Test
    public void friendsPageOnWithTheirTotal() {
        CmVipActivity friends = Screens.route("m.shop.example/cm/vip", CmVipActivity.class);
        assertEquals("我的好友", Screens.text(friends, R.id.title));
        ListView list = friends.findViewById(R.id.list_view);
        Screens.passUntil(() -> list.getCount() == 21);
        Screens.scrollToEnd(list);
        // 27 rows means 26 friends (pages of 20 and 6) plus the footer.
        Screens.passUntil(() -> list.getCount() == 27);
        assertEquals("共26位好友", Screens.text(friends, R.id.total_info));
    }
}
