/*
 * Shows the earnings screen, switching between a partner view and a recruitment view based on the
 * server's answer. loadIncome is the single entry point for the first load, both pull-to-refresh
 * handlers and login events. When the user is logged out, or the income request fails, it falls
 * back to loadNoProxyInfo; when the income response marks the user as a partner, it builds totals,
 * commission cells and clickable section rows in code. Rows that carry a push key are kept in
 * sectionViews with a PushTag, so updatePushBadges, hidePushBadges and restorePushState can toggle
 * their red dots and the main activity's tab dot from the JSON stored under push_extend. Each path
 * through the two requests ends by dismissing the loading dialog and completing both
 * pull-to-refresh layouts.
 */
package com.norvonix.partner.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.auth.third.core.context.KernelContext;
import com.norvonix.common.util.EmptyUtil;
import com.norvonix.common.view.FlowLayout;
import com.norvonix.core.prefs.SharedPreferencesHelper;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.ApplyProxyActivity;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.bean.Income;
import com.norvonix.partner.bean.NoProxyInfo;
import com.norvonix.partner.bean.PushIncomeExtendBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.http.json.JsonParser;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.main.MainActivity;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.LoadingDialog;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 收益
 */
public class ProfitFragment extends BaseFragment {

    /**
     * 控件
     */
    private TextView grandTotalView;
    /**
     * todayTotalView and monthTotalView, like grandTotalView, are filled only in the partner
     * branch of loadIncome's success callback.
     */
    private TextView todayTotalView;
    private TextView monthTotalView;
    private TextView ruleView;
    /**
     * Holds one generated cell per commission entry; it is emptied before each rebuild so that a
     * refresh does not append duplicates.
     */
    private FlowLayout commissionsLayout;
    /**
     * proxyLayout and noProxyLayout are shown one at a time: proxyLayout for partners,
     * noProxyLayout for logged-out users, non-partners and failed income requests. proxyLayout is
     * also a pull-to-refresh frame.
     */
    private PtrClassicFrameLayout proxyLayout;
    private LinearLayout noProxyLayout;
    /**
     * Header image of the no-proxy view; its height and click listener are replaced whenever
     * top-area data arrives.
     */
    private ImageView titleImage;
    private TextView titleView;
    /**
     * Filled from the comments list of either the income or the no-proxy response, with one
     * inflated item_beproxy view per entry.
     */
    private LinearLayout commentContainer;
    /**
     * Receives the generated section rows, dividers and group gaps; it is cleared together with
     * sectionViews.
     */
    private LinearLayout sectionsLayout;
    private TextView identityView;
    /**
     * Only the section rows that carry a non-empty push key, in display order; the badge methods
     * walk this list. It is cleared along with sectionsLayout, so it never holds rows from an
     * earlier response.
     */
    private List<View> sectionViews = new ArrayList<>();
    /**
     * Second pull-to-refresh frame; it runs the same loadIncome as proxyLayout.
     */
    private PtrClassicFrameLayout ptrLayout;

    /**
     * Created in initViews; loadIncome shows it on every call, so it must exist before the first
     * load or event.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole fragment lifetime rather than only while the view exists, so
        // login and push events are delivered from here until onDestroy.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the register in onCreate; after this, no LoginEvent or PushIncomeExtendBean
        // reaches this instance.
        EventBus.getInstance().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profit;
    }

    @Override
    public void onPageVisible() {
    }


    @Override
    protected void initViews() {
        // Must be built before loadIncome runs at the end of this method, since loadIncome shows
        // it first thing.
        loadingDialog = new LoadingDialog(getContext());
        commentContainer = contentView.findViewById(R.id.container);
        titleImage = contentView.findViewById(R.id.titleimg);
        // Fixed ratio used until a top-area response supplies its own size. For example, a
        // 1080px-wide screen gives 1080*1596/1766 = 976px after integer division.
        titleImage.getLayoutParams().height = (DisplayUtils.screenWidth * 1596) / 1766;
        // Initial click behaviour: logged-out users go to login, others to ApplyProxyActivity.
        // Once any top-area data arrives, the success callbacks replace this listener with one
        // that opens the server's URL.
        titleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.isLoggedIn()) {
                    LoginActivity.start(getActivity());
                    return;
                }
                ApplyProxyActivity.start(getContext());
            }
        });
        grandTotalView = contentView.findViewById(R.id.grand_total);
        todayTotalView = contentView.findViewById(R.id.today_total);
        monthTotalView = contentView.findViewById(R.id.month_total);
        ruleView = contentView.findViewById(R.id.rule);
        commissionsLayout = contentView.findViewById(R.id.commissions);
        proxyLayout = contentView.findViewById(R.id.layout_proxy);
        noProxyLayout = contentView.findViewById(R.id.layout_noproxy);
        sectionsLayout = contentView.findViewById(R.id.sections);
        identityView = contentView.findViewById(R.id.identity);
        titleView = contentView.findViewById(R.id.title);
        ptrLayout = contentView.findViewById(R.id.ptr);
        // Both pull frames start the same loadIncome, so whichever one is visible refreshes the
        // whole screen.
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //请求数据
                loadIncome();
            }
        });
        proxyLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                //请求数据
                loadIncome();
            }
        });
        // The first load happens as soon as the views are bound, not in onPageVisible, which does
        // nothing.
        loadIncome();
    }

    private void loadIncome() {
        // Shown before the login check because the logged-out path also ends in loadNoProxyInfo,
        // whose callbacks dismiss it.
        loadingDialog.show();
        // Logged-out users never hit the income request; the layout switches at once and the
        // recruitment content is fetched.
        if (!UserSession.isLoggedIn()) {
            proxyLayout.setVisibility(View.GONE);
            noProxyLayout.setVisibility(View.VISIBLE);
            loadNoProxyInfo();
            return;
        }
        // Logged in: the income response decides which view is shown. A failure falls back to the
        // no-proxy request, whose callbacks then dismiss the dialog and end the refreshes.
        HttpClient.with(getContext()).get()
                .url("https://api.shop.example/api/proxy/v1/income").execute(new ResponseCallback<Income>() {
            @Override
            public void onSuccess(int statusCode, final Income income) {
                // Any exception while binding, such as a missing field, skips the rest of the
                // rebuild. The catch still ends both refreshes, and the dialog has already been
                // dismissed at the top.
                try {
                    loadingDialog.dismiss();
                    // refreshComplete() runs on both pull layouts whichever one started the refresh,
                    // on success, on exception and on failure.
                    ptrLayout.refreshComplete();
                    proxyLayout.refreshComplete();
                    // user_role is stored as "0" for partners and "1" otherwise, in the shared
                    // preferences of the application context.
                    if (income.getMeta().isIs_partner()) {
                        SharedPreferencesHelper.getSharedInstance(KernelContext.getApplicationContext()).putString("user_role", "0");
                        proxyLayout.setVisibility(View.VISIBLE);
                        noProxyLayout.setVisibility(View.GONE);
                        identityView.setText(income.getResults().getIdentity());
                        grandTotalView.setText(income.getResults().getGrand_total());
                        todayTotalView.setText(income.getResults().getToday_total());
                        monthTotalView.setText(income.getResults().getMonth_total());
                        // The listener captures this response, so the rule link follows the latest
                        // successful load.
                        ruleView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UrlRouter.open(getContext(), income.getResults().getRule());
                            }
                        });
                        // Cleared first so that each successful load shows exactly the commissions
                        // of this response.
                        commissionsLayout.removeAllViews();
                        for (int i = 0; i < income.getResults().getCommissions().size(); i++) {
                            LinearLayout cell = new LinearLayout(getContext());
                            cell.setBackgroundColor(ColorUtils.parseColor("#f5f5f5"));
                            // Example at density 3 on a 1080px screen: 30dp is 90px, so each cell
                            // is (1080-90)/2 = 495px wide and 210px tall. With 15px margins on
                            // each side, two cells take 1050px, which is screenWidth minus 10dp.
                            FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(
                                    (DisplayUtils.screenWidth - DisplayUtils.dpToPx(getContext(), 30)) / 2,
                                    DisplayUtils.dpToPx(getContext(), 70));
                            params.setMargins(
                                    DisplayUtils.dpToPx(getContext(), 5),
                                    DisplayUtils.dpToPx(getContext(), 5),
                                    DisplayUtils.dpToPx(getContext(), 5),
                                    DisplayUtils.dpToPx(getContext(), 5));
                            cell.setLayoutParams(params);
                            cell.setOrientation(LinearLayout.VERTICAL);
                            cell.setGravity(Gravity.CENTER);
                            TextView title = new TextView(getContext());
                            title.setText(income.getResults().getCommissions().get(i).getLabel());
                            title.setTextSize(12f);
                            title.setTextColor(ColorUtils.parseColor("#f04848"));
                            title.setGravity(Gravity.CENTER);
                            cell.addView(title);
                            TextView value = new TextView(getContext());
                            value.setText(income.getResults().getCommissions().get(i).getValue());
                            value.setTextSize(14f);
                            value.setTextColor(ColorUtils.parseColor("#333333"));
                            value.setGravity(Gravity.CENTER);
                            cell.addView(value);
                            commissionsLayout.addView(cell);
                        }
                        sectionsLayout.removeAllViews();
                        sectionViews.clear();
                        // Sections are a list of groups, each a list of rows. Every row is
                        // followed by a 1dp divider and every non-empty group by a 10dp gap, so an
                        // empty group adds nothing.
                        for (int i = 0; i < income.getResults().getSections().size(); i++) {
                            for (int j = 0; j < income.getResults().getSections().get(i).size(); j++) {
                                LinearLayout item = new LinearLayout(getContext());
                                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT,
                                        DisplayUtils.dpToPx(getContext(), 50));
                                item.setPadding(DisplayUtils.dpToPx(getContext(), 15), 0, DisplayUtils.dpToPx(getContext(), 15), 0);
                                item.setLayoutParams(itemParams);
                                item.setOrientation(LinearLayout.HORIZONTAL);
                                item.setGravity(Gravity.CENTER_VERTICAL);
                                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                TextView titleTextView = new TextView(getContext());
                                titleTextView.setTextColor(ColorUtils.parseColor("#333333"));
                                titleTextView.setTextSize(15.0f);
                                titleTextView.setLayoutParams(lp);
                                titleTextView.setText(income.getResults().getSections().get(i).get(j).getLabel());
                                item.addView(titleTextView);

                                int redDotSize = DisplayUtils.dpToPx(getContext(), 8);
                                LinearLayout.LayoutParams redDotBgLayoutParams = new LinearLayout.LayoutParams(
                                        redDotSize,
                                        redDotSize
                                );
                                redDotBgLayoutParams.setMargins(DisplayUtils.dpToPx(getContext(), 5), 0, 0, 0);
                                // The red dot starts hidden; only the badge methods show it,
                                // through the PushTag set below.
                                final ImageView dot = new ImageView(getContext());
                                dot.setImageDrawable(getResources().getDrawable(R.drawable.bg_red_circle));
                                dot.setLayoutParams(redDotBgLayoutParams);
                                item.addView(dot);
                                dot.setVisibility(View.GONE);

                                // A zero-size view with weight 1 takes all spare width, pushing
                                // the value text and arrow to the right edge of the row.
                                View dotHolder = new View(getContext());
                                LinearLayout.LayoutParams dotHolderParams = new LinearLayout.LayoutParams(0, 0);
                                dotHolderParams.weight = 1;
                                dotHolder.setLayoutParams(dotHolderParams);
                                item.addView(dotHolder);
                                TextView valueView = new TextView(getContext());
                                valueView.setTextColor(ColorUtils.parseColor("#9B9B9B"));
                                valueView.setTextSize(15.0f);
                                valueView.setText(income.getResults().getSections().get(i).get(j).getValue());
                                item.addView(valueView);
                                ImageView arrowView = new ImageView(getContext());
                                arrowView.setImageDrawable(getResources().getDrawable(R.drawable.arrow_right));
                                arrowView.setPadding(DisplayUtils.dpToPx(getContext(), 10), 0, 0, 0);
                                item.addView(arrowView);
                                // Only rows with a push key are tagged and tracked for badges; the
                                // others can still be clicked but never show a dot.
                                if (!TextUtils.isEmpty(income.getResults().getSections().get(i).get(j).getPush_key())) {
                                    // 是推送
                                    PushTag pushTag = new PushTag();
                                    pushTag.pushKey = income.getResults().getSections().get(i).get(j).getPush_key();
                                    pushTag.dot = dot;
                                    item.setTag(pushTag);
                                    sectionViews.add(item);
                                }
                                // Copies of the loop indexes for the anonymous listener, which
                                // looks the row up again in the captured response when clicked.
                                final int finalI = i;
                                final int finalJ = j;
                                item.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        UrlRouter.open(getContext(), income.getResults().getSections().get(finalI).get(finalJ).getUrl());
                                        // A click hides this dot at once, then removes the row's
                                        // key from the stored push_extend JSON, so
                                        // restorePushState will not show the dot again on resume.
                                        dot.setVisibility(View.GONE);
                                        // 清除存储的标志位
                                        SharedPreferencesHelper spRed = SharedPreferencesHelper.getDefaultInstanceDeprecated(getContext());
                                        String pushExtendJson = spRed.getString("push_extend", "");
                                        if (EmptyUtil.isNotEmpty(pushExtendJson)) {
                                            try {
                                                PushIncomeExtendBean bean = JsonParser.fromJson(pushExtendJson, PushIncomeExtendBean.class);
                                                // List.remove with a String removes only the first
                                                // equal key; if the key is absent, the list is
                                                // unchanged and the same JSON is written back.
                                                bean.getData().getPush_keys().remove(income.getResults().getSections().get(finalI).get(finalJ).getPush_key());
                                                pushExtendJson = JsonParser.toJson(bean);
                                                SharedPreferencesHelper.getDefaultInstanceDeprecated(getContext()).putString("push_extend", pushExtendJson);
                                            } catch (Exception e) {
                                                // A parse or write error leaves the stored JSON as
                                                // it was; only this row's visible dot has been
                                                // hidden.
                                                e.printStackTrace();
                                            }
                                        }
                                    }
                                });
                                sectionsLayout.addView(item);
                                View line = new View(getContext());
                                LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 1));
                                line.setBackgroundColor(ColorUtils.parseColor("#f5f5f5"));
                                line.setLayoutParams(lineParams);
                                sectionsLayout.addView(line);
                            }
                            // The gap marks the end of a group and is skipped for empty groups.
                            if (income.getResults().getSections().get(i).size() > 0) {
                                View section = new View(getContext());
                                LinearLayout.LayoutParams sectionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(getContext(), 10));
                                section.setBackgroundColor(ColorUtils.parseColor("#f5f5f5"));
                                section.setLayoutParams(sectionParams);
                                sectionsLayout.addView(section);
                            }
                        }
                        // The stored push keys light the rows that now exist.
                        restorePushState();
                    } else {
                        // Non-partner: the no-proxy layout is filled from the income response's
                        // own top area, title and comments, the same way loadNoProxyInfo does from
                        // its response.
                        SharedPreferencesHelper.getSharedInstance(KernelContext.getApplicationContext()).putString("user_role", "1");
                        proxyLayout.setVisibility(View.GONE);
                        noProxyLayout.setVisibility(View.VISIBLE);
                        ImageLoader.getInstance().display(titleImage, income.getResults().getTop_area().getPic_url());
                        // Keeps the server's image aspect ratio at full screen width. For example,
                        // width 750 and height 400 on a 1080px screen give 1080*400/750 = 576px. A
                        // zero width throws ArithmeticException, caught below, which leaves the
                        // title and comments unchanged.
                        titleImage.getLayoutParams().height = (DisplayUtils.screenWidth * income.getResults().getTop_area().getHeight())
                                / income.getResults().getTop_area().getWidth();
                        titleImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (!UserSession.isLoggedIn()) {
                                    LoginActivity.start(getActivity());
                                    return;
                                }
                                UrlRouter.open(getContext(), income.getResults().getTop_area().getUrl());
                            }
                        });
                        titleView.setText(income.getResults().getTitle());
                        // Cleared so that only this response's comments are listed.
                        commentContainer.removeAllViews();
                        for (int i = 0; i < income.getResults().getComments().size(); i++) {
                            View item = View.inflate(getContext(), R.layout.item_beproxy, null);
                            ImageView icon = item.findViewById(R.id.icon);
                            TextView name = item.findViewById(R.id.name);
                            TextView desc = item.findViewById(R.id.desc);
                            ImageLoader.getInstance().display(icon, income.getResults().getComments().get(i).getIcon());
                            name.setText(income.getResults().getComments().get(i).getName());
                            desc.setText(income.getResults().getComments().get(i).getDesc());
                            commentContainer.addView(item);
                        }
                    }
                } catch (Exception e) {
                    // Ends both refreshes even when binding fails partway, so a pull does not stay
                    // in its refreshing state.
                    ptrLayout.refreshComplete();
                    proxyLayout.refreshComplete();
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content) {
                // On failure the screen falls back to the recruitment content; loadNoProxyInfo's
                // callbacks end the dialog and the refreshes.
                loadNoProxyInfo();
            }
        });
    }

    private void loadNoProxyInfo() {
        // On success it always switches to the no-proxy layout, whatever the login state.
        HttpClient.with(getContext()).get().url("https://api.shop.example/api/operation/v1/no_proxy_info").execute(new ResponseCallback<NoProxyInfo>() {
            @Override
            public void onSuccess(int statusCode, final NoProxyInfo noProxyInfo) {
                try {
                    loadingDialog.dismiss();
                    // Both frames are completed regardless of which one started the refresh,
                    // matching the income callback.
                    ptrLayout.refreshComplete();
                    proxyLayout.refreshComplete();
                    proxyLayout.setVisibility(View.GONE);
                    noProxyLayout.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().display(titleImage, noProxyInfo.getResults().getTop_area().getPic_url());
                    // Same aspect-ratio calculation as in the income callback; a zero width throws
                    // here too and skips the title and comments.
                    titleImage.getLayoutParams().height = (DisplayUtils.screenWidth * noProxyInfo.getResults().getTop_area().getHeight())
                            / noProxyInfo.getResults().getTop_area().getWidth();
                    // Replaces any earlier title-image listener; a logged-out user is still sent
                    // to login before the server's URL is opened.
                    titleImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!UserSession.isLoggedIn()) {
                                LoginActivity.start(getActivity());
                                return;
                            }
                            UrlRouter.open(getContext(), noProxyInfo.getResults().getTop_area().getUrl());
                        }
                    });
                    titleView.setText(noProxyInfo.getResults().getTitle());
                    // Cleared so that repeated loads do not stack comment items.
                    commentContainer.removeAllViews();
                    for (int i = 0; i < noProxyInfo.getResults().getComments().size(); i++) {
                        View item = View.inflate(getContext(), R.layout.item_beproxy, null);
                        ImageView icon = item.findViewById(R.id.icon);
                        TextView name = item.findViewById(R.id.name);
                        TextView desc = item.findViewById(R.id.desc);
                        ImageLoader.getInstance().display(icon, noProxyInfo.getResults().getComments().get(i).getIcon());
                        name.setText(noProxyInfo.getResults().getComments().get(i).getName());
                        desc.setText(noProxyInfo.getResults().getComments().get(i).getDesc());
                        commentContainer.addView(item);
                    }
                } catch (Exception e) {
                    // Errors here are only printed; the dialog and refreshes were already ended at
                    // the top of the callback.
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, String content) {
                // When the income request has failed and this second request fails too, this is
                // where the dialog and both refreshes are finally ended.
                loadingDialog.dismiss();
                ptrLayout.refreshComplete();
                proxyLayout.refreshComplete();
            }
        });
    }

    /**
     * 回答客户端的登录状态信息应答
     */
    @Subscribe
    public void answerLoginResultEvent(LoginEvent event) {
        // Any login change reloads the whole screen, switching between the partner and no-proxy
        // views. On logout the row dots are hidden as well, while the stored keys are cleared by
        // restorePushState on the next resume.
        loadIncome();
        if(!event.isLoggedIn()){
            hidePushBadges();
        }
    }

    /**
     * 回答推送结果
     */
    @Subscribe
    public void answerPushResultEvent(PushIncomeExtendBean beanRed) {
        // Otto delivers this by parameter type, so any posted PushIncomeExtendBean applies its key
        // list to the rows at once.
        updatePushBadges(beanRed);
    }

    /**
     * 更新推送红点
     */
    private void updatePushBadges(PushIncomeExtendBean beanRed) {
        // isHasPush becomes true when at least one tracked row matches a key, and afterwards
        // decides the tab dot. The host must be MainActivity for the cast that sets dot index 3.
        boolean isHasPush = false;
        for (int i = 0; i<sectionViews.size(); i++) {
            // Rows without a PushTag or with an empty key are skipped, leaving their dots as they
            // are.
            if (sectionViews.get(i) != null && sectionViews.get(i).getTag() != null && sectionViews.get(i).getTag() instanceof PushTag && !EmptyUtil.isEmpty(((PushTag) sectionViews.get(i).getTag()).pushKey)) {
                // Example with keys ["a","b"]: the row keyed "b" is hidden at "a", then shown at
                // "b" and the loop breaks; a row keyed "c" stays hidden. With an empty key list,
                // the loop never runs and the dot keeps its state.
                for (int j=0; j<beanRed.getData().getPush_keys().size(); j++) {
                    String pushKey = beanRed.getData().getPush_keys().get(j);
                    if (((PushTag) sectionViews.get(i).getTag()).pushKey.equals(pushKey)) {
                        isHasPush = true;
                        ((PushTag) sectionViews.get(i).getTag()).dot.setVisibility(View.VISIBLE);
                        break;
                    } else {
                        ((PushTag) sectionViews.get(i).getTag()).dot.setVisibility(View.GONE);
                    }
                }
            }
        }
        assert getActivity() != null;
        ((MainActivity) getActivity()).setRedDotVisible(3, isHasPush ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏推送红点
     */
    private void hidePushBadges() {
        // Each row is handled in its own try, so an entry that fails the cast does not stop the
        // remaining dots from hiding. The tab dot and the stored keys are not touched.
        for (int i = 0; i<sectionViews.size(); i++) {
            try {
                ((PushTag) sectionViews.get(i).getTag()).dot.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored keys each time the fragment resumes. If the sections have not been
        // built yet, sectionViews is empty, so no row lights and the main tab dot is set to GONE.
        restorePushState();
    }

    /**
     * 从SP生成标志位
     */
    private void restorePushState() {
        // Also called right after the sections are rebuilt, so new rows pick up keys that arrived
        // earlier.
        try {
            SharedPreferencesHelper spRed = SharedPreferencesHelper.getDefaultInstanceDeprecated(getContext());
            String pushExtendJson = spRed.getString("push_extend", "");
            if (EmptyUtil.isNotEmpty(pushExtendJson)) {
                // Keys are shown only to a logged-in user; otherwise they are discarded, so a
                // later login starts with no badges.
                if(UserSession.isLoggedIn())
                {
                    PushIncomeExtendBean bean = JsonParser.fromJson(pushExtendJson, PushIncomeExtendBean.class);
                    updatePushBadges(bean);
                }else{
                    //未登陆状态，抹去红点
                    SharedPreferencesHelper.getDefaultInstanceDeprecated(getContext()).putString("push_extend", "");
                }
            }
        } catch (Exception e) {
            // Any failure, such as unreadable JSON, drops the stored keys and hides every row dot,
            // so a bad value is not retried on each resume.
            e.printStackTrace();
            // 任何异常则注销推送，清除存储
            SharedPreferencesHelper.getDefaultInstanceDeprecated(getContext()).putString("push_extend", "");
            hidePushBadges();
        }
    }

    /**
     * 加标志位用的类
     */
    private class PushTag implements Serializable {
        /**
         * The key this row answers to, compared with each entry of the pushed key list.
         */
        String pushKey;
        /**
         * The row's own red dot, kept here so the badge methods can toggle it without searching
         * the row's children.
         */
        View dot;
    }
}
