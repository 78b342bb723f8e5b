/*
 * Robolectric tests of the account screens: login, register, payout account, profile, partner
 * application, QR card and contact page, all run against StubServer's preset users. setUp empties
 * static state, starts the server and builds a bare Activity named home, which only serves as a
 * context for starting screens. Started screens are picked up through Screens.started or built
 * from a route with Screens.route. Every check that needs a network reply goes through
 * TestSupport.waitFor first. The helpers at the end type into fields, request a code and register
 * a fresh phone.
 */
package com.norvonix.partner.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norvonix.partner.R;
import com.norvonix.partner.Screens;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.util.ImageSaver;
import com.norvonix.partner.util.UserSession;
import com.norvonix.stub.StubServer;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** J3, J4, J17 (applying), J18 (profile page), J19, J22 (payout account), J24 against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Each test gets a new application, and the shadow of this one records the activities the
     * screens start.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity home;

    @Before
    public void setUp() {
        TestSupport.newProcess();
        StubServer.start();
        // A plain Activity with no UI of its own, used as the caller for the static start methods.
        home = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** J3: code with countdown, login stores the user, posts the login event and opens the waiting URL. */
    @Test
    public void loginStoresUserPostsEventAndOpensWaitingUrl() {
        List<Boolean> events = new ArrayList<>();
        // A subscriber that plays the part of a tab listening for logins. Otto finds onLogin
        // through @Subscribe and its LoginEvent parameter.
        Object tab = new Object() {
            @Subscribe
            public void onLogin(LoginEvent event) {
                events.add(event.isLoggedIn());
            }
        };
        EventBus.getInstance().register(tab);
        // The URL passed here is the one login must open once it succeeds; the assertion at the
        // end expects it to resolve to MyContactActivity, the same screen the contact-page route
        // opens.
        LoginActivity.startWithScheme(home, "https://m.shop.example/user/kefu");
        LoginActivity login = Screens.started(LoginActivity.class);
        TextView getCode = login.findViewById(R.id.getcode);
        String code = requestCode(login, "13800000001");
        // requestCode returns only after a toast has appeared. By then the button is disabled and
        // shows the countdown's first value, which stays put because the looper clock is never
        // advanced.
        assertFalse(getCode.isEnabled());
        assertEquals("剩余59秒", getCode.getText().toString());
        type(login, R.id.pwd, code);
        login.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(UserSession::isLoggedIn);
        // Unregistering before the assertions keeps this subscriber off the singleton bus even
        // when an assertion fails.
        EventBus.getInstance().unregister(tab);

        assertEquals("林小满", UserSession.getNickname());
        assertEquals("LM8K2P", UserSession.getInviteCode());
        assertEquals("mm_10001_2001_3001", UserSession.getPid());
        assertEquals("13800000001", UserSession.getPhone());
        assertTrue(UserSession.isPartnerRole());
        // Exactly one login event was posted, and it carried logged-in true.
        assertEquals("[true]", events.toString());
        assertTrue(login.isFinishing());
        // Login started the contact screen through the application, so its intent is read from the
        // application's shadow.
        assertEquals(MyContactActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** J4: from login to register; code, invite code and register sign the new user in; the links open the web page. */
    @Test
    public void registerSignsInNewUserAndLinksOpenWebPages() {
        // A fresh number, so StubServer has not registered it yet; register() also checks that the
        // session now holds this phone.
        RegisterActivity register = register(unusedPhone());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(register.isFinishing());

        // The finished screen still handles clicks, because Robolectric does not destroy it when
        // it finishes.
        register.findViewById(R.id.agree).performClick();
        Intent agree = shadowOf(app).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), agree.getComponent().getClassName());
        assertEquals("http://h5.app.example/app_h5/user_protocol?channel=partner", agree.getStringExtra("common_url"));
        register.findViewById(R.id.how).performClick();
        assertEquals("http://h5.app.example/app_h5/code_help?channel=partner",
                shadowOf(app).getNextStartedActivity().getStringExtra("common_url"));
    }

    /** J22: the payout-account page from its route shows the masked phone and sets the account with a code. */
    @Test
    public void payoutAccountIsSetWithCodeSentToSessionPhone() {
        TestSupport.login("13800000001");
        Activity form = Screens.route("m.shop.example/income/account", SetAliPassportActivity.class);
        // The session phone is shown masked: first three digits, four stars, last four digits.
        assertEquals("138****0001", ((TextView) form.findViewById(R.id.phonenum)).getText().toString());
        String before = StubServer.lastVerifyCode("13800000001");
        form.findViewById(R.id.getcode).performClick();
        // Login already left a code recorded for this phone, so the wait is for a different, newly
        // sent code.
        TestSupport.waitFor(() -> !StubServer.lastVerifyCode("13800000001").equals(before));
        type(form, R.id.account, "lin@example.com");
        type(form, R.id.name, "林小满");
        type(form, R.id.code, StubServer.lastVerifyCode("13800000001"));
        form.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(form::isFinishing);
        assertEquals("提现账户设置成功", ShadowToast.getTextOfLatestToast());
    }

    /** J18: the profile page shows the signed-in user's stored profile. */
    @Test
    public void profilePageShowsStoredProfile() {
        TestSupport.login("13800000002");
        UserActivity.start(home);
        Activity profile = Screens.started(UserActivity.class);
        assertEquals("周一鸣", text(profile, R.id.nickname));
        assertEquals("13800000002", text(profile, R.id.phone));
        assertEquals("ZY5Q7W", text(profile, R.id.invite_code));
    }

    /** J17: a new member applies from the apply route and sees the server's answer. */
    @Test
    public void partnerApplicationShowsServerAnswer() {
        // A newly registered member, not a preset user, so the apply route sees someone who has
        // not applied.
        register(unusedPhone());
        Activity apply = Screens.route("m.shop.example/income/apply", ApplyProxyActivity.class);
        apply.findViewById(R.id.apply).performClick();
        // The answer text is set only when the reply arrives, so the wait lasts until it is no
        // longer empty.
        TestSupport.waitFor(() -> !text(apply, R.id.answer).isEmpty());
        assertEquals("申请已提交，我们会在3个工作日内审核", text(apply, R.id.answer));
    }

    /** J19: the QR card encodes the invite URL with code and nickname, and saves to the album folder. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCardEncodesInviteUrlAndSaves() throws Exception {
        TestSupport.login("13800000001");
        QRCodeActivity.start(home);
        Activity card = Screens.started(QRCodeActivity.class);
        ImageView qr = card.findViewById(R.id.weichatcard_qrcode);
        TestSupport.waitFor(() -> qr.getDrawable() != null);
        // The invite code is shown with a space after every character.
        assertEquals("L M 8 K 2 P ", text(card, R.id.weichatcard_invtcode));
        Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // getPixels fills ARGB ints row by row. RGBLuminanceSource turns them into luminance,
        // HybridBinarizer thresholds that luminance, and QRCodeReader decodes the result to the
        // encoded URL.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        assertEquals("http://h5.app.example/app_h5/invite?invite_code=LM8K2P&invite_name=林小满", content);

        File saved = new File(ImageSaver.storageDir, "WeiChatQRCode.png");
        // Deleting first means a file left by an earlier run cannot pass the length check.
        saved.delete();
        card.findViewById(R.id.weichatcard_save).performClick();
        // File.length() is 0 for a missing file, so this proves the click wrote bytes. Nothing is
        // awaited, so the save happens within the click.
        assertTrue(saved.length() > 0);
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    /** J24: the contact page from its route shows the server's QR picture, tip and comment. */
    @Test
    public void contactPageShowsServerQrTipAndComment() {
        TestSupport.login("13800000001");
        Activity contact = Screens.route("m.shop.example/user/kefu", MyContactActivity.class);
        ImageView qr = contact.findViewById(R.id.qr);
        TestSupport.waitFor(() -> qr.getDrawable() != null && !text(contact, R.id.title).isEmpty());
        assertEquals("扫码添加专属客服微信", text(contact, R.id.title));
        assertEquals("服务时间 9:00-21:00", text(contact, R.id.time));
    }

    /** A phone that fails the pattern gets the code's message and asks no code. */
    @Test
    public void badPhoneAsksNoCode() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Ten digits, so the number fails the phone check before any request is made.
        type(login, R.id.phone, "2380000000");
        login.findViewById(R.id.getcode).performClick();
        assertEquals("请输入正确手机号码", ShadowToast.getTextOfLatestToast());
        // The button stays enabled with its original label, which means no countdown started.
        assertTrue(login.findViewById(R.id.getcode).isEnabled());
        assertEquals("获取验证码", text(login, R.id.getcode));
    }

    /** A wrong code shows the server's message and stores nothing. */
    @Test
    public void wrongCodeShowsServerMessageAndStoresNothing() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String code = requestCode(login, "13800000002");
        // Changes only the last digit, modulo 10: for example 123456 becomes 123457 and 123459
        // becomes 123450. This relies on the code having six digits with a digit at index 5.
        type(login, R.id.pwd, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
        login.findViewById(R.id.ok).performClick();
        // The error toast comes from the server's reply, so the test waits for it instead of
        // checking at once.
        TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserSession.isLoggedIn());
        // A logged-out session reports the phone as an empty string, not null.
        assertEquals("", UserSession.getPhone());
        assertFalse(login.isFinishing());
    }

    /** Register without an invite code asks for it and sends nothing. */
    @Test
    public void registerWithoutInviteCodeSendsNothing() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.phone, unusedPhone());
        type(register, R.id.pwd, "123456");
        register.findViewById(R.id.ok).performClick();
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        // No dialog was shown at all, which marks that no register request went out.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(UserSession.isLoggedIn());
    }

    /** Login -> register, code, the inviter's code, register; returns the finished register screen. */
    private RegisterActivity register(String phone) {
        // Goes in through the login screen's register link, the path a user takes, and not by
        // building RegisterActivity directly.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.register).performClick();
        RegisterActivity register = Screens.started(RegisterActivity.class);
        String code = requestCode(register, phone);
        // The toast masks the phone: for example 13700123456 is shown as 137****3456.
        assertEquals("验证码已发送至" + phone.substring(0, 3) + "****" + phone.substring(7), ShadowToast.getTextOfLatestToast());
        type(register, R.id.pwd, code);
        // The invite code that the login test asserts for its preset user, so the code belongs to
        // an existing inviter.
        type(register, R.id.invite, "LM8K2P");
        register.findViewById(R.id.ok).performClick();
        TestSupport.waitFor(UserSession::isLoggedIn);
        assertEquals(phone, UserSession.getPhone());
        return register;
    }

    /** Types the phone, taps get-code and returns the code the stand-in server sent. */
    private static String requestCode(Activity screen, String phone) {
        type(screen, R.id.phone, phone);
        String before = StubServer.lastVerifyCode(phone);
        screen.findViewById(R.id.getcode).performClick();
        // Waits for both a new code and a toast, so that callers who check the send toast next
        // find it already shown.
        TestSupport.waitFor(() -> StubServer.lastVerifyCode(phone) != null && !StubServer.lastVerifyCode(phone).equals(before)
                && ShadowToast.getTextOfLatestToast() != null);
        return StubServer.lastVerifyCode(phone);
    }

    private static String unusedPhone() {
        // "137" followed by the microsecond count modulo 10^8, zero-padded to eight digits. For
        // example, nanoTime 5,000,123,456,789 gives 5,000,123,456 µs, then 123,456, which becomes
        // 13700123456. Calls made at least a microsecond apart give different numbers.
        return "137" + String.format("%08d", System.nanoTime() / 1000 % 100000000L);
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
