/*
 * Checks IncomeHisActivity's paging against StubServer, for a logged-in user, by counting the
 * history requests the server receives. The first page must hold ten months. A short swipe that
 * stays mid-list must not ask for more. Reaching the end asks for one page each time until the
 * server has none left. seen and asked() measure the requests made during this test only.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23: the income history as the income tab's "收益记录" row opens it, against the stand-in server (10 months a page). */
@RunWith(RobolectricTestRunner.class)
public class IncomeHisActivityTest {

    /**
     * The history request count at the end of setUp, subtracted by asked(). It is 0 while setUp
     * computes it.
     */
    private int seen;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        TestSupport.login("13800000001");
        seen = asked();
    }

    private int asked() {
        return StubServer.requests("proxy/v1/history_income").size() - seen;
    }

    /** Months with their commission cells; the next page only at the end, where the list stays; none after the last. */
    @Test
    public void monthsPageOnAtTheEndOnlyAndStop() throws InterruptedException {
        IncomeHisActivity history = Screens.route("m.shop.example/income/history", IncomeHisActivity.class);
        ListView list = history.findViewById(R.id.list_view);
        // The first page holds ten months.
        Screens.passUntil(() -> list.getCount() == 10);
        View month = list.getAdapter().getView(0, null, list);
        assertTrue(Screens.text(month, R.id.label).matches("\\d{4}年\\d\\d月"));
        assertEquals(4, ((ViewGroup) month.findViewById(R.id.container)).getChildCount());
        // A one-element array lets the anonymous observer count adapter changes; the observer is
        // registered after the first page, so that page is not counted.
        int[] answers = {0};
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                answers[0]++;
            }
        });
        // A short swipe that stays in the middle of the list; the real sleep gives any request it
        // might trigger time to reach the server.
        Screens.swipeUp(list, 100);
        Thread.sleep(500);
        assertEquals(1, asked());
        // The list was scrolled but did not reach its last row, so no second request was due.
        assertTrue(list.getFirstVisiblePosition() > 0 && list.getLastVisiblePosition() < 9);
        int pages;
        int rounds = 0;
        do {
            pages = asked();
            Screens.scrollToEnd(list);
            Screens.swipeUp(list);
            // Every request after the first must lead to exactly one adapter change, which means
            // one applied page per request.
            Screens.passUntil(() -> answers[0] == asked() - 1);
            assertTrue(list.getFirstVisiblePosition() > 0);
        } while (asked() > pages && ++rounds < 10);
        // Expects one request per ten months, rounded up, plus one. For example, 25 months give
        // (25+9)/10 = 3, so 4 requests.
        assertEquals((list.getCount() + 9) / 10 + 1, asked());
    }
}
