/*
 * Checks IncomeBillActivity reached through its route by a logged-in preset user: the account text
 * in the title, four header labels from the server, a first settlement row, and that the account
 * row starts SetAliPassportActivity. The Screens helpers do the routing, the looper passing and
 * the reading of started intents.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J22 (the bill): the settlement bill as the income tab's "结算账单" row opens it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class IncomeBillActivityTest {

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        TestSupport.login("13800000001");
    }

    /** The account row, the server's header labels and the monthly settlements; the account row opens the account form. */
    @Test
    public void theBillShowsItsHeaderAndSettlementsAndTheAccountRowRoutes() {
        IncomeBillActivity bill = Screens.route("m.shop.example/income/bill", IncomeBillActivity.class);
        ListView list = bill.findViewById(R.id.list_view);
        // The list fills only after the bill reply has been applied on the main looper.
        Screens.passUntil(() -> list.getCount() > 0);
        assertTrue(Screens.text(bill, R.id.title).contains("提现账户"));
        ViewGroup labels = bill.findViewById(R.id.contents);
        assertEquals(4, labels.getChildCount());
        assertEquals("结算日", ((TextView) labels.getChildAt(0)).getText().toString());
        // The row is built straight from the adapter with no recycled view, so the check does not
        // depend on the list's layout.
        View row = list.getAdapter().getView(0, null, list);
        // Each settlement falls on the 25th of a month and carries one of the two statuses.
        assertTrue(Screens.text(row, R.id.time1).matches("\\d{4}-\\d\\d-25"));
        assertTrue(Screens.text(row, R.id.money).startsWith("¥"));
        assertTrue(Screens.text(row, R.id.status).matches("已结算|待结算"));
        // Earlier starts are dropped, so next() returns only what the tap starts.
        Screens.clearStarted();
        bill.findViewById(R.id.setalipossport).performClick();
        Intent next = Screens.next();
        assertEquals(SetAliPassportActivity.class.getName(), next.getComponent().getClassName());
    }
}
