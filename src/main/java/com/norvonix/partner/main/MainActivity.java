/*
 * Hosts the main screen: a five-entry tab bar and a separate video button that swap fragments
 * inside one content frame. Each tab fragment is created on first use, added once, and then shown
 * or hidden by switchFragment, which keeps currentFragment as the one visible fragment. onCreate
 * builds the tabs and starts an UpdateChecker for permissions, device upload and the version
 * check. It also subscribes to the event bus and registers tokenRefreshReceiver, whose broadcast
 * sends a logout request; that request's success and failure handlers both clear the session and
 * open login. onResume sets the red dot on tab 3 from stored push data, and the back key returns
 * to home before a second press within two seconds leaves.
 */
package com.norvonix.partner.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;

import com.norvonix.common.bean.CommonTabBean;
import cn.jzvd.JZVideoPlayer;
import com.norvonix.common.util.AppUtils;
import com.norvonix.common.util.EmptyUtil;
import com.norvonix.common.view.CommonTab;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.bean.Logout;
import com.norvonix.partner.bean.PushIncomeExtendBean;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.fragment.DiscoverFragment;
import com.norvonix.partner.fragment.HomeFragment;
import com.norvonix.partner.fragment.ProfitFragment;
import com.norvonix.partner.fragment.UserFragment;
import com.norvonix.partner.fragment.video.VideoFragment;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.http.callback.ResponseCallback2;
import com.norvonix.partner.framework.http.json.JsonParser;
import com.norvonix.partner.util.ToastUtil;
import com.norvonix.partner.util.UserSession;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.squareup.otto.Subscribe;
import com.sina.deviceidjnisdk.DeviceId;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, CommonTab.CommonTabClick {

    /**
     * Created on first need, either in initTabs or on a switch back to home. Several paths compare
     * currentFragment to it by reference to decide whether home is showing.
     */
    private BaseFragment homeFragment;
    /**
     * Each stays null until its tab or button is first chosen, then is reused, so its view state
     * survives tab switches.
     */
    private BaseFragment videoFragment, mineFragment, incomeFragment, discoverFragment;
    /**
     * The fragment visible in flayout_content. switchFragment hides it when another is shown, so
     * it must be non-null from initTabs onward.
     */
    private BaseFragment currentFragment;
    private CommonTab tabBar;
    /**
     * Counts back presses made while home is showing. A delayed task sets it back to 0 after
     * exitDelay, so leaving needs a second press within that window.
     */
    private int backPressCount = 0;
    private UpdateChecker updateChecker;

    /**
     * Starts this screen with a plain explicit intent that carries no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are not restored from a saved state: initTabs starts the tab bar
        // and the content anew on the home tab.
        super.onCreate(null);
        // initTabs assigns tabBar here in onCreate. onResume depends on it through
        // setRedDotVisible.
        setFullScreenContentView(R.layout.activity_main, true);
        initTabs();
        // The checker holds this activity to request permissions, issue requests and show its
        // dialog.
        updateChecker = new UpdateChecker(this);
        // Requests storage permission, which the checker needs later to write the downloaded APK.
        updateChecker.initActivity();
        // Subscribes this activity so answerLoginResultEvent receives the LoginEvent that
        // UserSession.clearUserInfo posts.
        registerEventBus();
        // This action string is the same one tokenRefreshReceiver tests in onReceive, so
        // broadcasts matching this filter lead to logout.
        IntentFilter filter = new IntentFilter("com.norvonix.partner.refresh.token");
        registerReceiver(tokenRefreshReceiver, filter);
        // fetchUpdateInfo may show the update dialog once its reply arrives, while checkUpdate
        // only posts device info and ignores the answer.
        updateChecker.fetchUpdateInfo();
        updateChecker.checkUpdate();
        initPush();
    }

    /**
     * Registers the receiver for a second action built from the PACKAGE_NAME metadata. It then
     * binds the push alias and topic to the device id and, when someone is logged in, sets the
     * user id as the push account.
     */
    private void initPush() {
        // onReceive acts only on the fixed action, so a broadcast matching only this filter is
        // delivered but does nothing unless the two strings are equal.
        IntentFilter filter = new IntentFilter(AppUtils.getAppMetaData(BaseApplication.application, "PACKAGE_NAME") + ".refresh.token");
        registerReceiver(tokenRefreshReceiver, filter);
        // Any exception from the device id or push calls is printed and swallowed, so push setup
        // cannot stop onCreate.
        try {
            String deviceId = DeviceId.getDeviceId(this);
            MiPushClient.setAlias(this, deviceId, deviceId);
            MiPushClient.subscribe(this, deviceId, deviceId);
            if (UserSession.isLoggedIn()) {
                MiPushClient.setUserAccount(this, UserSession.getUserId(), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregistered in onDestroy. On the token refresh action it starts logout.
     */
    private BroadcastReceiver tokenRefreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.norvonix.partner.refresh.token".equals(action)) {
                logout();
            }

        }
    };
    /**
     * clearUserInfo also posts LoginEvent(false), which answerLoginResultEvent uses to move the
     * content back to the home tab.
     */
    ResponseCallback2 logoutCallback = new ResponseCallback<Logout>() {

        @Override
        public void onSuccess(int code, Logout response) {
            // 清除本地登录信息
            UserSession.clearUserInfo();
            // 重新登录
            LoginActivity.start(getActivityContext());
        }

        @Override
        public void onFailure(int code, String errMsg) {
            // 即使接口请求错误,客户端仍旧要清除登录信息
            UserSession.clearUserInfo();
            // 重新登录
            LoginActivity.start(getActivityContext());
        }

    };

    /**
     * The three arrays are read at the same index in initTabs, so they must stay five long and in
     * tab order. Index 2 is the video slot and uses a plain drawable in both states.
     */
    private interface TabConfig {

        String[] tabTexts = {"优选", "找券", "购物教程", "收益", "我的"};

        int[] tabIcons = {
                R.drawable.icon_tab_home_0,
                R.drawable.tab_zhaoquan,
                R.drawable.drawable_ffffff,
                R.drawable.tab_shouyi,
                R.drawable.tab_wode,
        };

        int[] tabIconsClicked = {
                R.drawable.icon_tab_home_1,
                R.drawable.tab_zhaoquan_clicked,
                R.drawable.drawable_ffffff,
                R.drawable.tab_shouyi_clicked,
                R.drawable.tab_wode_clicked,
        };

        /**
         * 文字颜色: 未选中, 选中
         */
        String[] tabTextColors = {"#333333", "#F04848"};

        String exitTip = "再按一次退出程序";
        /**
         * Milliseconds before backPressCount is reset.
         */
        int exitDelay = 2000;

        /**
         * Tag put on the video ImageButton; onClick(View) switches on this string to recognise the
         * button.
         */
        String videoTag = "tab_tag_video";
    }

    /**
     * In landscape, back turns the screen to portrait and consumes the key. In portrait the key
     * falls through to the default handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Builds one CommonTabBean per TabConfig entry with this activity as the click handler, then
     * adds the home fragment as the first content.
     */
    protected void initTabs() {

        ImageButton ib_video = findViewById(R.id.ib_video);
        ib_video.setTag(TabConfig.videoTag);

        tabBar = findViewById(R.id.tab);
        ArrayList<CommonTabBean> list = new ArrayList<>();
        for (int i = 0; i < TabConfig.tabTexts.length; i++) {
            CommonTabBean tab_bean = new CommonTabBean();
            tab_bean.text = TabConfig.tabTexts[i];
            tab_bean.img_res = TabConfig.tabIcons[i];
            tab_bean.img_res_clicked = TabConfig.tabIconsClicked[i];
            tab_bean.click = this;
            // Only tab 0 starts selected, matching the home fragment added below.
            tab_bean.isClick = (i == 0);
            tab_bean.text_color = TabConfig.tabTextColors[0];
            tab_bean.text_color_clicked = TabConfig.tabTextColors[1];
            list.add(tab_bean);
        }
        ib_video.setOnClickListener(this);
        tabBar.setDataBean(list);

        if (homeFragment == null) {

            homeFragment = new HomeFragment();
        }
        currentFragment = homeFragment;
        // Uses add rather than switchFragment because nothing is shown yet that would need hiding.
        getSupportFragmentManager().beginTransaction().add(R.id.flayout_content, currentFragment)
                .commitAllowingStateLoss();

    }

    private void placeholder(int i) {

    }

    /**
     * Does nothing when home is already current. Otherwise it creates home if needed and switches
     * to it, leaving the tab bar's selection to the caller.
     */
    public void showHome() {
        if (currentFragment != homeFragment) {

            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            switchFragment(homeFragment);
        }
    }

    /**
     * The order matters. A video player gets the first chance to consume back, then any non-home
     * content returns to home, and only on home does the double-press exit apply.
     */
    @Override
    public void onBackPressed() {
        if (JZVideoPlayer.backPress()) {
            return;
        }
        if (currentFragment != homeFragment) {
            if (homeFragment == null) {
                homeFragment = new HomeFragment();
            }
            switchFragment(homeFragment);
            // Moves the bar's selection to position 0 so it matches the content now shown.
            CommonTab tab = findViewById(R.id.tab);
            tab.setCurPosition(0);
        } else {
            // Post-increment: the first press reads 0, shows the tip and schedules the reset. A
            // second press within 2000 ms reads 1 and reaches the default back handling.
            if (backPressCount++ < 1) {
                ToastUtil.getInstance().show(getActivityContext(), TabConfig.exitTip);
                BaseApplication.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressCount = 0;
                    }
                }, TabConfig.exitDelay);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the event bus subscription and the receiver registered during creation.
        super.onDestroy();
        unregisterEventBus();
        unregisterReceiver(tokenRefreshReceiver);
    }

    /**
     * A fragment that is already added is only shown, and a new one is added to flayout_content.
     * In both cases the old current fragment is hidden in the same transaction, so fragments are
     * never removed and keep their state. Passing the current fragment does nothing.
     */
    private void switchFragment(BaseFragment targetFragment) {
        if (currentFragment != targetFragment) {
            if (targetFragment.isAdded()) {
                getSupportFragmentManager().beginTransaction().show(targetFragment).hide(currentFragment).commitAllowingStateLoss();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.flayout_content, targetFragment).hide(currentFragment).commitAllowingStateLoss();
            }
            currentFragment = targetFragment;
        }
    }

    /**
     * Runs for each LoginEvent posted on the bus. When the event reports a logout, the content
     * returns to home so tab 4, the only tab that needs login, does not stay on screen.
     */
    @Subscribe
    public void answerLoginResultEvent(LoginEvent event) {

        if (!event.isLoggedIn()) {
            showHome();
            ((CommonTab) this.findViewById(R.id.tab)).setCurPosition(0);
        }
    }

    /**
     * BaseApplication.logoutPending is set before the request, so repeated refresh broadcasts send
     * only one logout request while that flag stays true.
     */
    private void logout() {

        if (!BaseApplication.logoutPending) {
            // 标记请求状态
            BaseApplication.logoutPending = true;
            // logout
            HttpClient
                    .with(this)
                    .get()
                    .url(ApiUrls.logoutUrl)
                    .addParam("channel", AppUtils.getAppPlatform(getActivityContext()))
                    .execute(logoutCallback);
        }
    }

    /**
     * Reads the saved push_extend JSON each time the screen returns. When nobody is logged in, the
     * saved value is cleared and the dot is hidden. A parse error or a missing field throws before
     * setRedDotVisible, which leaves the dot as it was.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            String pushExtend = SharedPreferencesHelper.getSharedInstance(getActivityContext()).getString("push_extend", "");
            boolean show = false;
            if (EmptyUtil.isNotEmpty(pushExtend)) {
                if (UserSession.isLoggedIn()) {
                    PushIncomeExtendBean extendBean = JsonParser.fromJson(pushExtend, PushIncomeExtendBean.class);
                    // For example, a stored value with two push keys shows the dot, and an empty
                    // key list hides it.
                    show = extendBean.getData().getPush_keys().size() > 0;

                } else {
                    SharedPreferencesHelper.getSharedInstance(getActivityContext()).putString("push_extend", "");
                }
            }
            // Position 3 is the tab that holds ProfitFragment.
            setRedDotVisible(3, show ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * index is a tab position from 0 to 4. The call needs tabBar, which initTabs assigns.
     */
    public void setRedDotVisible(int index, int visibility) {
        tabBar.setRedVisible(index, visibility);
    }

    /**
     * Only the video button is handled. The clicked view must carry a tag, because its toString
     * value is what the switch compares against videoTag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getTag().toString()) {
            case TabConfig.videoTag:
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                }
                switchFragment(videoFragment);
                // Marks slot 2 as selected so the bar matches the video content the button opened.
                tabBar.update(2);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether the tapped tab's content shows. It is false only for tab 4 when nobody is
     * logged in; in that case login opens and the home content shows with tab 0 selected.
     */
    @Override
    public boolean onClick(int index) {

        // Stays false for unknown indexes and for tab 4 when nobody is logged in.
        boolean enable = false;

        // The bar is updated before the login check, so a refused tab 4 is marked until
        // setCurPosition(0) below moves the selection back.
        tabBar.update(index);
        switch (index) {
            case 0:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                switchFragment(homeFragment);
                enable = true;
                break;
            case 1:
                if (discoverFragment == null) {
                    discoverFragment = new DiscoverFragment();
                }
                switchFragment(discoverFragment);
                enable = true;
                break;
            case 2:
                if (videoFragment == null) {
                    videoFragment = new VideoFragment();
                }
                switchFragment(videoFragment);
                enable = true;
                break;
            case 3:
                if (incomeFragment == null) {
                    incomeFragment = new ProfitFragment();
                }
                switchFragment(incomeFragment);
                enable = true;
                break;
            case 4:

                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(this.getActivityContext());
                    showHome();
                    CommonTab tab = this.findViewById(R.id.tab);
                    tab.setCurPosition(0);
                } else {
                    if (mineFragment == null) {
                        mineFragment = new UserFragment();
                    }
                    CommonTab tab = this.findViewById(R.id.tab);
                    tab.setCurPosition(0);
                    switchFragment(mineFragment);
                    enable = true;
                }

                break;
            default:
                break;
        }
        return enable;
    }

}
