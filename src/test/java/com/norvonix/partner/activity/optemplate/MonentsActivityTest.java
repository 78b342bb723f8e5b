/*
 * Logs in, opens the moments route through UrlRouter and builds MonentsActivity from the intent
 * the router started. It then walks the first row of the feed: the recommend reason, the pictures
 * and their zoom dialog, the copy button, the share_circle button and the price button. Feed rows,
 * bitmaps, clipboard writes and started screens all arrive asynchronously, so each step waits with
 * TestSupport.waitFor. The text copied in the copy step is compared with the share bean's
 * deal_tpwd later on, so the copy has to come before the share.
 */
package com.norvonix.partner.activity.optemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.activity.DetailShareActivity;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J14: the material feed from its route. */
@RunWith(RobolectricTestRunner.class)
public class MonentsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    @Test
    public void materialsShowWithPicturesCopyWithTheCodeAndShareToMoments() {
        TestSupport.login("13800000001");
        UrlRouter.open(app, "m.shop.example/op/moments");
        // The router starts the screen from the application context, so the intent is taken from
        // the application's shadow.
        Intent opened = shadowOf(app).getNextStartedActivity();
        MonentsActivity feed = Robolectric.buildActivity(MonentsActivity.class, opened).setup().get();
        ListView list = feed.findViewById(R.id.list_view);
        // The list only has child views after the feed answer is laid out.
        TestSupport.waitFor(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals("小编亲测，真心推荐", ((TextView) row.findViewById(R.id.recommend_reason)).getText().toString());

        // a picture: its bitmap arrives, a tap opens it large, a tap on the large one closes it
        ViewGroup pictures = row.findViewById(R.id.container);
        // The first material is expected to carry two pictures.
        assertEquals(2, pictures.getChildCount());
        ImageView picture = (ImageView) pictures.getChildAt(0);
        // A picture only becomes tappable together with its bitmap, so the test waits for both
        // before clicking.
        TestSupport.waitFor(() -> picture.getDrawable() != null && picture.hasOnClickListeners());
        picture.performClick();
        Dialog zoom = ShadowDialog.getLatestDialog();
        assertTrue(zoom instanceof TouchImageDialog && zoom.isShowing());
        zoom.findViewById(R.id.image_touch_iamge).performClick();
        // A tap on the enlarged image dismisses the dialog.
        assertTrue(!zoom.isShowing());

        row.findViewById(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        TestSupport.waitFor(() -> clipboard.getText() != null);
        // (?s) lets . span newlines. The copy must start with the title on its own line and
        // contain a code of 11 word characters between ￥ signs.
        assertTrue(clipboard.getText().toString().matches("(?s)韩版宽松连衣裙\n.*复制这条信息￥\\w{11}￥，.*"));

        row.findViewById(R.id.share_circle).performClick();
        TestSupport.waitFor(() -> shadowOf(feed).peekNextStartedActivity() != null);
        Intent moments = shadowOf(feed).getNextStartedActivity();
        assertEquals(DetailShareActivity.class.getName(), moments.getComponent().getClassName());
        ShareDialogBean bean = (ShareDialogBean) moments.getSerializableExtra("bean");
        // The share bean carries a short link with the prefix the test expects and a title taken
        // from the deal.
        assertTrue(bean.shareUrl.startsWith("https://api.shop.example/s/"));
        assertTrue(bean.deal_title.startsWith("韩版宽松连衣裙"));
        // The code in the share bean is the same one the copy button put on the clipboard.
        assertTrue(clipboard.getText().toString().contains(bean.deal_tpwd));

        row.findViewById(R.id.bto_price).performClick();
        // The price button opens DetailActivity directly.
        assertEquals(DetailActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
    }
}
