/*
 * Tests the my tab for a logged-in account. setUp logs in, opens tab 4 and waits for the server's
 * menu rows, and each test reads views from the main field it set. opens returns the activity a
 * click starts, and shareTitle reads and closes the share dialog a click shows.
 */
package com.norvonix.partner.fragment;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.partner.share.ShareDialog;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J18: the my tab (tab 4 of MainActivity) of a logged-in partner against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        TestSupport.login("13800000001");
        main = Screens.tab(4);
        // The container fills only after the menu reply, so no test meets an empty menu.
        Screens.passUntil(() -> ((ViewGroup) main.findViewById(R.id.container)).getChildCount() > 0);
    }

    private String opens(View view) {
        Screens.clearStarted();
        view.performClick();
        Intent next = Screens.next();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** The header from the session opens the profile; the server's user-center rows route their links. */
    @Test
    public void theHeaderAndTheMenuRoute() {
        assertEquals("林小满", Screens.text(main, R.id.user_name));
        // The code is shown with a space after every character, LM8K2P becoming L M 8 K 2 P with a
        // trailing space, while the copy button puts it in the clipboard without spaces.
        assertEquals("L M 8 K 2 P ", Screens.text(main, R.id.invite_code));
        assertEquals(View.VISIBLE, main.findViewById(R.id.myhome).getVisibility());
        assertEquals("com.norvonix.partner.activity.UserActivity", opens(main.findViewById(R.id.gologin)));
        View menu = main.findViewById(R.id.container);
        // Here the label itself takes the click, unlike the income rows, where its parent does.
        assertEquals("com.norvonix.partner.activity.OrderListActivity", opens(Screens.withText(menu, "我的订单")));
        assertEquals("com.norvonix.partner.activity.CmVipActivity", opens(Screens.withText(menu, "我的好友")));
        assertEquals("com.norvonix.partner.activity.MyContactActivity", opens(Screens.withText(menu, "联系客服")));
    }

    /** Copy code, clear cache, the QR card, and the app and partner shares. */
    @Test
    public void theActionsCopyClearShowTheCardAndShare() {
        main.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("LM8K2P", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.clear).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertEquals("com.norvonix.partner.activity.QRCodeActivity", opens(main.findViewById(R.id.qr)));
        main.findViewById(R.id.share_app).performClick();
        assertEquals("推荐一个省钱的购物助手", shareTitle());
        main.findViewById(R.id.share_partner).performClick();
        assertEquals("邀请合伙人", shareTitle());
    }

    private static String shareTitle() {
        // Every dialog ever shown stays in this list, so only one still showing is taken; get()
        // fails the test when none is.
        ShareDialog dialog = (ShareDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareDialog && d.isShowing()).findFirst().get();
        TextView title = dialog.findViewById(R.id.share_dialog_title);
        // The title is read only once it has text, so a title filled in after showing is not read
        // as empty.
        Screens.passUntil(() -> title.getText().length() > 0);
        // Dismissing matters, because the second share would otherwise find this dialog first.
        dialog.dismiss();
        return title.getText().toString();
    }
}
