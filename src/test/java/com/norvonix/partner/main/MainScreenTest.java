/*
 * Covers the main shell and the flows around it: the guide on first start, tab switching and back
 * handling, login redirects, logout on a 401, the search entry, the update dialog and push
 * messages. click idles the main looper so fragment changes finish before checks. Work off the
 * main thread is awaited with TestSupport.waitFor. Tests steer the server with StubServer.setData
 * and reset and read state through prefs(). shown finds the one visible fragment in
 * flayout_content, and tab text colours are compared with red().
 */
package com.norvonix.partner.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvonix.common.util.DateUtil;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.R;
import com.norvonix.partner.TestSupport;
import com.norvonix.partner.activity.GuideActivity;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.activity.SearchActivity;
import com.norvonix.partner.activity.SearchResultActivity;
import com.norvonix.partner.activity.prefs.UpdateDialog;
import com.norvonix.partner.fragment.DiscoverFragment;
import com.norvonix.partner.fragment.HomeFragment;
import com.norvonix.partner.fragment.ProfitFragment;
import com.norvonix.partner.fragment.video.VideoFragment;
import com.norvonix.partner.share.ShareDialog;
import com.norvonix.partner.util.ImageSaver;
import com.norvonix.partner.util.UserSession;
import com.norvonix.stub.StubServer;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J1 start, J2 main shell, J5 forced logout, J7 find-coupons tab, J26 update and J27 push against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Taken before newProcess in setUp and used for the package manager, preferences and push
     * delivery.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.newProcess();
        StubServer.start();
        StubServer.reset();
    }

    /** J1: the first start pages through the guide to the main screen; the second goes straight there. */
    @Test
    public void firstStartShowsTheGuideAndTheSecondGoesStraightToMain() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // The guide's pager is the first child of the content view.
        ViewPager pager = (ViewPager) ((ViewGroup) guide.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(4, pager.getAdapter().getCount());
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            assertNull(shadowOf(guide).getNextStartedActivity());
            // Each click on the page in view moves on, and the fourth click leaves the guide.
            currentPage(pager).performClick();
        }
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());

        // The guide is skipped after a new process, so whatever marks the first start as done
        // outlives newProcess.
        TestSupport.newProcess();
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    /** J2: the tabs and the video button switch the content; back returns home, then asks twice to exit; landscape back turns portrait. */
    @Test
    public void tabsSwitchAndBackGoesHomeThenExits() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(main) instanceof HomeFragment);
        click(tab(main, 1));
        assertTrue(shown(main) instanceof DiscoverFragment);
        assertEquals(red(), tabText(main, 1).getCurrentTextColor());
        click(tab(main, 3));
        assertTrue(shown(main) instanceof ProfitFragment);
        // The video button selects VideoFragment and colours tab 2, so it acts as that tab.
        click(main.findViewById(R.id.ib_video));
        assertTrue(shown(main) instanceof VideoFragment);
        assertEquals(red(), tabText(main, 2).getCurrentTextColor());

        main.onBackPressed();
        // Idled so the fragment change posted by back has run before shown() looks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(red(), tabText(main, 0).getCurrentTextColor());
        // On the home tab the first back only shows the toast, and the second finishes.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());

        RuntimeEnvironment.setQualifiers("+land");
        MainActivity turned = Robolectric.buildActivity(MainActivity.class).setup().get();
        // True means the back key was consumed: the screen asks for portrait and stays open.
        assertTrue(turned.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turned.getRequestedOrientation());
        assertFalse(turned.isFinishing());
    }

    /** Tab 4 while logged out opens login and puts the home tab back, showing and selected. */
    @Test
    public void tab4LoggedOutOpensLoginAndGoesHome() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Leaving home first makes the return to home observable.
        click(tab(main, 1));
        click(tab(main, 4));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(red(), tabText(main, 0).getCurrentTextColor());
        assertFalse(red() == tabText(main, 4).getCurrentTextColor());
    }

    /** A main screen recreated from its saved state shows only the home tab, as its tab bar does. */
    @Test
    public void aRecreatedMainShowsOnlyHome() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        click(tab(controller.get(), 1));
        // shown() fails if more than one restored fragment is visible, so this also proves the
        // others came back hidden.
        MainActivity main = controller.recreate().get();
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(red(), tabText(main, 0).getCurrentTextColor());
    }

    /** J5: a 401 sends the logout request, clears the session, opens login and puts the tabs back on home. */
    @Test
    public void a401LogsOut() {
        TestSupport.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Placed between setup and the tab 3 click that leads to the logout.
        StubServer.reset();
        click(tab(main, 3));
        // Both signs of logout are awaited, since the request and the session change can land at
        // different times.
        TestSupport.waitFor(() -> !StubServer.requests("passport/logout").isEmpty() && !UserSession.isLoggedIn());
        assertEquals("channel=partner", StubServer.requests("passport/logout").get(0));
        Intent login;
        // Other activities can start before login, so started intents are drained until
        // LoginActivity; a null fails the test instead of looping forever.
        do {
            login = shadowOf(main).getNextStartedActivity();
            assertNotNull(login);
        } while (!LoginActivity.class.getName().equals(login.getComponent().getClassName()));
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(red(), tabText(main, 0).getCurrentTextColor());
    }

    /** J7: the find-coupons tab's search field opens the search. */
    @Test
    public void findCouponsTabOpensSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(tab(main, 1));
        click(main.findViewById(R.id.discover_search));
        assertEquals(SearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** J26: a newer version offers the update; update downloads it and, the package checked, asks to install it. */
    @Test
    public void updateDownloadsAndAsksToInstall() {
        // Lowering the installed version to 1 makes the server's offer newer. The archive gets the
        // same package name and signatures, so the downloaded file passes the package check.
        PackageInfo installed = olderVersionInstalled();
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = installed.signatures;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(new File(ImageSaver.storageDir, "update.apk").getAbsolutePath(), archive);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UpdateDialog dialog = updateDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.content)).getText().toString().startsWith("1. 搜索结果支持只看天猫"));
        // The start also sends exactly one push upload request.
        TestSupport.waitFor(() -> StubServer.requests("app/push/upload").size() == 1);

        dialog.findViewById(R.id.updata_TextView).performClick();
        // A one-slot array lets the lambda keep the intent it found.
        Intent[] install = new Intent[1];
        // Earlier intents are skipped until one with ACTION_VIEW appears.
        TestSupport.waitFor(() -> (install[0] = shadowOf(main).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(install[0].getAction()));
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.norvonix.partner.Fileprovider/external/partner/update.apk", install[0].getData().toString());
        assertTrue(new File(ImageSaver.storageDir, "update.apk").length() > 0);
    }

    /** J26: after a failed download, update downloads again. */
    @Test
    public void aFailedDownloadCanBeTriedAgain() {
        olderVersionInstalled();
        // Version 2 is newer than the installed 1, and the download path is one that ends in the
        // Not Found toast.
        StubServer.setData("update", "{\"version\":\"2\",\"downloadUrl\":\"https://api.shop.example/app/download/gone\",\"lastForce\":0}");
        Robolectric.buildActivity(MainActivity.class).setup();
        View update = updateDialog().findViewById(R.id.updata_TextView);
        update.performClick();
        TestSupport.waitFor(() -> "Not Found".equals(ShadowToast.getTextOfLatestToast()));
        update.performClick();
        // Two requests to the same path show that the second click downloaded again.
        TestSupport.waitFor(() -> StubServer.requests("app/download/gone").size() == 2);
    }

    /** J26: later is remembered for today, ignore for the version, and a forced update's later (exit) closes the app. */
    @Test
    public void laterWaitsForTomorrowIgnoreSkipsTheVersionAndForcedLaterExits() throws InterruptedException {
        olderVersionInstalled();
        Robolectric.buildActivity(MainActivity.class).setup();
        UpdateDialog dialog = updateDialog();
        TextView later = dialog.findViewById(R.id.Wait_TextView);
        assertEquals("稍后再说", later.getText().toString());
        later.performClick();
        assertFalse(dialog.isShowing());
        // Later stores today's date under sp_key_update_time, and the next start then shows no
        // dialog.
        assertTrue(DateUtil.IsToday(prefs().getString("sp_key_update_time", "")));
        startMainWithoutUpdateDialog();

        // Clearing the date brings the dialog back, so ignore can be tried on the same version.
        prefs().putString("sp_key_update_time", "");
        Robolectric.buildActivity(MainActivity.class).setup();
        dialog = updateDialog();
        dialog.findViewById(R.id.No_TextView).performClick();
        assertFalse(dialog.isShowing());
        // Ignore stores the offered version, 2.
        assertEquals("2", prefs().getString("version", ""));
        startMainWithoutUpdateDialog();

        prefs().putString("version", "");
        // lastForce 1 makes the offer forced: the later button's text changes, and clicking it
        // finishes the screen.
        StubServer.setData("update", "{\"version\":\"3\",\"downloadUrl\":\"https://api.shop.example/app/download/partner-3.apk\",\"lastForce\":1,\"info\":\"必须更新\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        later = updateDialog().findViewById(R.id.Wait_TextView);
        assertEquals("退出应用", later.getText().toString());
        later.performClick();
        assertTrue(main.isFinishing());
    }

    /** J27: an income push stores its keys and lights the tab-3 dot, on the income tab at once and after a return. */
    @Test
    public void anIncomePushLightsTheTab3Dot() {
        TestSupport.login("13800000001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(tab(main, 3));
        // Waits for the identity label so the income data is shown before the dot is first
        // checked.
        TestSupport.waitFor(() -> "合伙人".contentEquals(((TextView) main.findViewById(R.id.identity)).getText()));
        View dot = tab(main, 3).findViewById(R.id.tab_item_red);
        assertEquals(View.GONE, dot.getVisibility());

        MiPushMessage push = new MiPushMessage();
        push.setNotified(true);
        push.getExtra().put("push_extend", "{\"data\":{\"push_keys\":[\"income\"]}}");
        // Delivered through the push receiver as ARRIVED, while the income tab is still shown.
        PushMessageReceiver.deliver(app, PushMessageReceiver.ARRIVED, push);
        TestSupport.waitFor(() -> dot.getVisibility() == View.VISIBLE);
        // The extra is stored unchanged under push_extend.
        assertEquals("{\"data\":{\"push_keys\":[\"income\"]}}", prefs().getString("push_extend", ""));

        click(tab(main, 0));
        // The dot survives a pause and resume while another tab is shown.
        controller.pause().resume();
        assertEquals(View.VISIBLE, dot.getVisibility());
    }

    /** J27: a clicked push opens its link through the router. */
    @Test
    public void aClickedPushOpensItsLink() {
        MiPushMessage push = new MiPushMessage();
        push.setNotified(true);
        // A link without a scheme still reaches the router, which maps its path to the search
        // result screen and its q parameter to the q extra.
        push.getExtra().put("url", "m.shop.example/goods/search?q=卫衣");
        PushMessageReceiver.deliver(app, PushMessageReceiver.CLICKED, push);
        Intent[] opened = new Intent[1];
        // Started from the application, so the application's record of started activities is read.
        TestSupport.waitFor(() -> (opened[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(SearchResultActivity.class.getName(), opened[0].getComponent().getClassName());
        assertEquals("卫衣", opened[0].getStringExtra("q"));
    }

    /** J27: a clicked invite link opens the partner share sheet over the screen in front. */
    @Test
    public void aClickedInvitePushSharesFromTheScreenInFront() {
        // A main screen is built first so there is a screen in front to show the dialog over.
        Robolectric.buildActivity(MainActivity.class).setup();
        MiPushMessage push = new MiPushMessage();
        push.setNotified(true);
        push.getExtra().put("url", "https://m.shop.example/user/share?type=invite");
        PushMessageReceiver.deliver(app, PushMessageReceiver.CLICKED, push);
        TestSupport.waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ShareDialog && d.isShowing()));
    }

    /**
     * Checks the installed version is 2 before lowering it to 1, so the server's offer counts as
     * newer; the update test copies the signature set here onto the archive.
     */
    private PackageInfo olderVersionInstalled() {
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        assertEquals(2, installed.versionCode);
        installed.versionCode = 1;
        installed.signatures = new Signature[]{new Signature("0102030405")};
        return installed;
    }

    /**
     * Waits for an update dialog that is showing and returns it; the one-slot array carries it out
     * of the lambda.
     */
    private static UpdateDialog updateDialog() {
        UpdateDialog[] dialog = new UpdateDialog[1];
        TestSupport.waitFor(() -> (dialog[0] = showingUpdateDialog()) != null);
        return dialog[0];
    }

    /**
     * Dismissed dialogs stay in the shown list, so only one still showing counts; null when none
     * is.
     */
    private static UpdateDialog showingUpdateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof UpdateDialog && d.isShowing()) return (UpdateDialog) d;
        }
        return null;
    }

    /** A new main screen asks for the update information and shows no dialog for it. */
    private static void startMainWithoutUpdateDialog() throws InterruptedException {
        // Counted first, so the wait below knows this start has asked.
        int before = StubServer.requests("app/upgradeinfo/view").size();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> StubServer.requests("app/upgradeinfo/view").size() > before);
        // The sleep and idle give the reply time to be handled; without them the null check could
        // pass before a dialog would appear.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(showingUpdateDialog());
    }

    private SharedPreferencesHelper prefs() {
        // The update date, the ignored version and push_extend are read from this shared instance.
        return SharedPreferencesHelper.getSharedInstance(app);
    }

    private static void click(View view) {
        view.performClick();
        // Runs what the click posted to the main looper, such as fragment changes, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View tab(Activity main, int index) {
        // Child index in the tab bar as the tests use it: 0 is home, 2 video, 3 income and 4 the
        // my tab.
        return ((ViewGroup) main.findViewById(R.id.tab_container)).getChildAt(index);
    }

    private static TextView tabText(Activity main, int index) {
        return tab(main, index).findViewById(R.id.tab_item_text);
    }

    private static int red() {
        // An ARGB colour that the tests expect on the selected tab's text and not on the others.
        return 0xFFF04848;
    }

    private static View currentPage(ViewPager pager) {
        // Idles first so the pager's pages are laid out for the current item.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page in view is the one whose left edge equals item times width: item 2 at a
            // width of 480 starts at 960.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return page;
        }
        throw new AssertionError("no page in view");
    }

    private static Fragment shown(MainActivity main) {
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Only fragments placed in flayout_content and not hidden count as shown; null means
            // none is.
            if (f.getId() == R.id.flayout_content && !f.isHidden()) {
                // A second visible fragment fails the test, and the message lists every fragment.
                assertNull("one tab shows at a time: " + main.getSupportFragmentManager().getFragments(), shown);
                shown = f;
            }
        }
        return shown;
    }
}
