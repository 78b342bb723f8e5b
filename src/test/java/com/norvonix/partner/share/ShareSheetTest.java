/*
 * Robolectric tests for sharing a deal: they open the share screens, click their views and then
 * check what the app left behind in the clipboard, the started intents, the shown dialogs and the
 * last toast. The first test walks the whole path from the detail screen's share button, through
 * the share sheet, to the poster screen and its ACTION_SEND to WeChat, with the ShareDialogBean
 * passed on as the "bean" extra. The other two build a poster screen straight from a hand-made
 * bean: one checks the tpwd substitution, the other a device without WeChat.
 */
package com.norvonix.partner.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.activity.DetailShareActivity;
import com.norvonix.partner.activity.DetailShareSingleActivity;
import com.norvonix.partner.bean.ShareDialogBean;
import com.norvonix.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** J11: the share sheet of a deal, its poster screens, and the tpwd code in the share text. */
@RunWith(RobolectricTestRunner.class)
public class ShareSheetTest {

    /**
     * The Robolectric application, used for the clipboard, the package manager and the intents
     * that start each screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
    }

    /**
     * Gives the clipboard text, or "" when nothing has been copied, so the startsWith and equals
     * checks never meet null; before the copy-link click, clip() returns "" and the waitFor keeps
     * polling.
     */
    private String clip() {
        CharSequence text = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText();
        return text == null ? "" : text.toString();
    }

    @Test
    public void detailShareShowsTheTextsCopiesTheLinkAndSendsThePoster() {
        // The share flow runs for a signed-in user.
        TestSupport.login("13800000001");
        // Registers a package named com.tencent.mm with Robolectric's package manager so the app
        // sees WeChat as installed; the final send intent targets this package, and the last test
        // leaves it out to reach the missing-WeChat path.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        // setup() takes the detail screen for deal 600101, passed as the num_iid extra, through
        // create, start and resume.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("num_iid", "600101")).setup().get();
        // A click before the share button has a listener would do nothing, so the test waits for
        // the listener first.
        TestSupport.waitFor(() -> detail.findViewById(R.id.detail_share).hasOnClickListeners());
        detail.findViewById(R.id.detail_share).performClick();

        // get() throws NoSuchElementException when no ShareDialog is showing, which fails the test
        // at this point.
        ShareDialog sheet = (ShareDialog) ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ShareDialog).findFirst().get();
        TextView title = sheet.findViewById(R.id.share_dialog_title);
        // The title is filled in later, so the test waits for it to be non-empty before comparing.
        TestSupport.waitFor(() -> title.getText().length() > 0);
        assertEquals("韩版宽松连衣裙", title.getText().toString());
        assertEquals("好友通过你的分享购买，预计可赚¥7.74", ((TextView) sheet.findViewById(R.id.share_dialog_subtitle)).getText().toString());

        sheet.findViewById(R.id.share_dialog_copylink).performClick();
        // The copy is awaited by polling the clipboard for the link's prefix.
        TestSupport.waitFor(() -> clip().startsWith("https://api.shop.example/s/"));

        sheet.findViewById(R.id.share_dialog_wx).performClick();
        TestSupport.waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        // Unlike peekNextStartedActivity, this consumes the intent, so the poster intent is read
        // only once.
        Intent posterIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailShareSingleActivity.class.getName(), posterIntent.getComponent().getClassName());
        ShareDialogBean bean = (ShareDialogBean) posterIntent.getSerializableExtra("bean");
        assertEquals("林小满给你推荐了一件好物", bean.title);
        // The poster carries the same link that the copy-link button put on the clipboard.
        assertEquals(clip(), bean.shareUrl);

        // The poster screen is built from the very intent the sheet started, so it receives the
        // same bean.
        DetailShareSingleActivity poster = Robolectric.buildActivity(DetailShareSingleActivity.class, posterIntent).setup().get();
        poster.findViewById(R.id.share_submit).performClick();
        // The send intent must be ACTION_SEND, aimed at the WeChat package, and carry an image
        // stream.
        Intent sent = shadowOf(poster).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** The poster screen shows a stand-in for %tpwd% while editing; the text copied and shared carries the code. */
    @Test
    public void shareTextCarriesTheTpwdCode() {
        ShareDialogBean bean = new ShareDialogBean();
        bean.platform = "weixin_circle";
        bean.deal_title = "韩版宽松连衣裙";
        // The %tpwd% placeholder in deal_desc is to be replaced by deal_tpwd in the text that is
        // shown, copied and shared.
        bean.deal_desc = "韩版宽松连衣裙\n复制这条信息%tpwd%，打开手机淘宝即可领券购买";
        bean.deal_tpwd = "￥AbCdEfGhJkL￥";
        bean.imgUrl = Collections.singletonList("https://api.shop.example/img/deal_600101.png");
        bean.shareUrl = "https://api.shop.example/s/abcdef";
        Activity poster = Robolectric.buildActivity(DetailShareActivity.class,
                new Intent(app, DetailShareActivity.class).putExtra("bean", bean)).setup().get();

        // The edit box must never show the raw placeholder.
        String shown = ((EditText) poster.findViewById(R.id.share_edt)).getText().toString();
        assertFalse(shown.contains("%tpwd%"));
        assertTrue(((TextView) poster.findViewById(R.id.share_dialog_tuwenqr_desc)).getText().toString().contains("复制这条信息￥AbCdEfGhJkL￥，"));
        poster.findViewById(R.id.copy).performClick();
        // The copied text is deal_desc with %tpwd% replaced: "复制这条信息%tpwd%，" becomes
        // "复制这条信息￥AbCdEfGhJkL￥，".
        assertEquals("韩版宽松连衣裙\n复制这条信息￥AbCdEfGhJkL￥，打开手机淘宝即可领券购买", clip());
    }

    /** Without WeChat on the device, the copy dialog's button says to install it. */
    @Test
    public void copyDialogAsksForWeChatWhenItIsMissing() {
        ShareDialogBean bean = new ShareDialogBean();
        // No WeChat package is installed in this test.
        bean.platform = "weixin";
        bean.deal_desc = "韩版宽松连衣裙";
        bean.imgUrl = Collections.singletonList("https://api.shop.example/img/deal_600101.png");
        bean.shareUrl = "https://api.shop.example/s/abcdef";
        // With this set, Robolectric throws ActivityNotFoundException for an intent that no
        // activity resolves, as a real device would.
        shadowOf(app).checkActivities(true);
        Activity poster = Robolectric.buildActivity(DetailShareSingleActivity.class,
                new Intent(app, DetailShareSingleActivity.class).putExtra("bean", bean)).setup().get();

        poster.findViewById(R.id.share_submit).performClick();
        // The newest dialog is the copy dialog that the submit click opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_share_copy_copy).performClick();
        assertEquals("请安装微信客户端后再进行分享", ShadowToast.getTextOfLatestToast());
    }
}
