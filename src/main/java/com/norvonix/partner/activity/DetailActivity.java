/*
 * Shows one product detail screen. onCreate reads the item id and model type from the intent,
 * builds a one-page ViewPager holding DetailFragment, styles the buttons by role and then fetches
 * the detail from ApiUrls.detailUrl. On success the response is stored in detail, passed to the
 * fragment and used to label the buy and sell buttons and to wire the share actions. Buying
 * requires an app login and then a TradeHelper login, and either opens the item page directly or
 * first fetches a coupon click URL from tbkPidUrl.
 */
package com.norvonix.partner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvonix.common.callback.AliWebViewPageFinishedCallback;
import com.norvonix.common.view.ViewPagerFixed;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Detail;
import com.norvonix.partner.bean.ShareBean;
import com.norvonix.partner.bean.TbkPid;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.fragment.DetailFragment;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.util.ColorUtils;
import com.norvonix.partner.util.ShareHelper;
import com.norvonix.partner.util.TradeHelper;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.LoadingDialog;

@SuppressLint("SetTextI18n")
public class DetailActivity extends BaseActivity {

    /**
     * Extra holding the item id, sent as num_iid in the detail request.
     */
    public static final String NUM_IID_EXTRA = "num_iid";
    /**
     * Optional extra; initData turns a missing or empty value into the empty string.
     */
    public static final String MODEL_TYPE_EXTRA = "model_type";
    private ViewPagerFixed viewPager;

    /**
     * Created lazily by getDetailFragment and shared by the pager adapter and the detail callback,
     * so both work on the same instance.
     */
    private DetailFragment detailFragment;

    private LinearLayout tabContainer;

    private TextView buyButton;

    private TextView sellButton;

    private LoadingDialog loadingDialog;

    private String numIid;

    /**
     * Null until the detail request succeeds; buy() and the share listeners read it.
     */
    private Detail detail;

    private String modelType;

    private ImageView shareButton;

    /**
     * WebView handed to TradeHelper.showWebPage when a coupon URL must load before the item page.
     */
    private WebView aliWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        // initData must run first because initViews uses loadingDialog and loadDetail uses numIid.
        initData();
        initViews();
        initListeners();
        loadDetail(numIid);
    }

    private void initData() {
        loadingDialog = new LoadingDialog(this);
        Intent intent = getIntent();
        numIid = intent.getStringExtra(NUM_IID_EXTRA);
        modelType = intent.getStringExtra(MODEL_TYPE_EXTRA);
        if (TextUtils.isEmpty(modelType)) {
            modelType = "";
        }
    }

    /**
     * The loading dialog stays up until the request ends either way; exceptions while binding the
     * response are logged, which leaves the buttons without labels and share listeners.
     */
    private void loadDetail(String num_iid) {
        loadingDialog.show();
        HttpClient.with(this).get().url(ApiUrls.detailUrl).addParam("num_iid", num_iid).execute(new ResponseCallback<Detail>() {
            @Override
            public void onSuccess(int code, Detail detail) {
                try {
                    loadingDialog.dismiss();
                    DetailActivity.this.detail = detail;
                    getDetailFragment().setDetail(detail);
                    bindButtons(detail.results);
                    bindShareListeners(detail.results);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int code, String error) {
                loadingDialog.dismiss();
            }

        });
    }

    /**
     * For the partner role the buy title is colored from its second character to its end and the
     * sell button shows the share title. Other users get a white span over the same range and have
     * sell and share hidden. For example, a five-character title gets the span over indices 1 to
     * 4.
     */
    @SuppressLint("ResourceAsColor")
    private void bindButtons(Detail.ResultsBean resultsBean) {
        String buyTitle = resultsBean.buy.button_title;
        String plainTitle = buyTitle.contains("(") ? buyTitle.substring(0, buyTitle.indexOf("(")) : buyTitle;
        buyTitle.substring(1);
        if (BaseApplication.isPartnerRole()) {

            SpannableString spannableString = new SpannableString(resultsBean.buy.button_title);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#fff14f4b")), 1, resultsBean.buy.button_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyButton.setText(spannableString);
            buyButton.setMovementMethod(LinkMovementMethod.getInstance());
            sellButton.setText(resultsBean.share.button_title);
        } else {
            SpannableString spannableString = new SpannableString(resultsBean.buy.button_title);

            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffffff")), 1, resultsBean.buy.button_title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            buyButton.setText(spannableString);
            buyButton.setMovementMethod(LinkMovementMethod.getInstance());
            sellButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

    }

    /**
     * Attaches the single-page adapter and sets button colors and visibility by role; the dialog
     * shown at the start is dismissed in both branches.
     */
    private void initViews() {
        tabContainer = findViewById(R.id.detail_tab_0);
        viewPager = findViewById(R.id.detail_mainpager);
        loadingDialog.show();
        DetailPagerAdapter pagerAdapter = new DetailPagerAdapter(this.getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        buyButton = findViewById(R.id.detail_buy);
        sellButton = findViewById(R.id.detail_sell);

        shareButton = findViewById(R.id.detail_share);
        if (BaseApplication.isPartnerRole()) {
            loadingDialog.dismiss();
            buyButton.setBackgroundColor(ColorUtils.parseColor("#ffffff"));
            sellButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orangetored));
            buyButton.setTextColor(ColorUtils.parseColor("#333333"));
            sellButton.setTextColor(ColorUtils.parseColor("#ffffff"));
            sellButton.setVisibility(View.VISIBLE);
            shareButton.setVisibility(View.VISIBLE);
        } else {
            loadingDialog.dismiss();
            buyButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_orangetored));
            buyButton.setTextColor(ColorUtils.parseColor("#ffffff"));
            sellButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
        aliWebView = findViewById(R.id.detail_aliwebview);
    }

    /**
     * Only buy and close are wired here; share and sell get listeners in bindShareListeners once
     * the detail has loaded.
     */
    private void initListeners() {
        this.findViewById(R.id.detail_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy();
            }
        });

        findViewById(R.id.detail_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailActivity.this.finish();
            }
        });
    }

    /**
     * Returns the same fragment on every call, creating it on first use.
     */
    private DetailFragment getDetailFragment() {
        if (detailFragment == null) {
            detailFragment = DetailFragment.newInstance();
        }
        return detailFragment;
    }

    /**
     * Puts no MODEL_TYPE_EXTRA, so modelType ends up as the empty string.
     */
    public static void start(Context context, String num_iid) {
        Intent intent = new Intent();
        intent.setClass(context, DetailActivity.class);
        intent.putExtra(NUM_IID_EXTRA, num_iid);
        context.startActivity(intent);
    }

    /**
     * Share and sell both build the same "detail" ShareBean from the stored detail's results and
     * pass it to ShareHelper.
     */
    private void bindShareListeners(final Detail.ResultsBean resultsBean) {
        this.findViewById(R.id.detail_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBean shareBean = new ShareBean();
                shareBean.type = "detail";
                shareBean.dealBean = detail.getResults();
                ShareHelper.share(DetailActivity.this, shareBean);
            }
        });
        this.findViewById(R.id.detail_sell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareBean shareBean = new ShareBean();
                shareBean.type = "detail";
                shareBean.dealBean = detail.getResults();
                ShareHelper.share(DetailActivity.this, shareBean);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Single-page adapter: position 0 is the detail fragment titled "商品". destroyItem is empty, so
     * the pager never removes the fragment.
     */
    private class DetailPagerAdapter extends FragmentPagerAdapter {

        DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return getDetailFragment();
            }  else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return "商品";
            }
            return "";
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }
    }

    /**
     * Three checks in order: app login, then TradeHelper login with a null callback, then a loaded
     * detail. A jump_type of 0 opens the item page directly, and any other value first requests a
     * coupon click URL for the item and ad id.
     */
    public void buy() {
        if (!UserSession.isLoggedIn()) {
            LoginActivity.start(getActivityContext());
        } else {
            if (!TradeHelper.isLoggedIn()) {
                TradeHelper.login(null);
            } else {
                if (detail != null && detail.results != null) {
                    if (detail.results.jump_type == 0) {
                        TradeHelper.showDetailPage(this, String.valueOf(detail.results.getNum_iid()));
                    } else {
                        loadingDialog.show();
                        String adId = "";
                        try {
                            // The ad id is the fourth underscore-separated part of the pid, e.g.
                            // "a_b_c_d" gives "d". With fewer parts the exception is logged and
                            // the id stays empty.
                            adId = BaseApplication.getPid().split("_")[3];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        HttpClient.with(getActivityContext()).get().url(ApiUrls.tbkPidUrl).addParam("item_id", String.valueOf(detail.results.getNum_iid())).addParam("ad_id", adId).execute(new ResponseCallback<TbkPid>() {
                            @Override
                            public void onSuccess(int code, TbkPid pids) {
                                loadingDialog.dismiss();
                                // Only a 200 response with a non-empty coupon URL goes on;
                                // otherwise the dialog closes and nothing opens.
                                if (code == 200 && !TextUtils.isEmpty(pids.getResults().getCoupon_click_url())) {
                                    // With no coupon info, the coupon URL loads in aliWebView
                                    // first and the item page opens when that page finishes. With
                                    // coupon info, the coupon URL is shown directly.
                                    if (TextUtils.isEmpty(detail.results.coupon_info)) {
                                        TradeHelper.showWebPage(DetailActivity.this, aliWebView, pids.getResults().getCoupon_click_url(), new AliWebViewPageFinishedCallback() {
                                            @Override
                                            public void pageFinished() {
                                                loadingDialog.dismiss();
                                                TradeHelper.showDetailPage(DetailActivity.this, "" + detail.results.getNum_iid());
                                            }
                                        });
                                    } else {
                                        loadingDialog.dismiss();
                                        TradeHelper.showPage(DetailActivity.this, pids.getResults().getCoupon_click_url());
                                    }

                                }

                            }

                            @Override
                            public void onFailure(int code, String error) {
                                loadingDialog.dismiss();
                            }
                        });
                    }

                }
            }
        }

    }
}
