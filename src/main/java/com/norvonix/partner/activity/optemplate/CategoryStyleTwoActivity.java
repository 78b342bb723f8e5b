/*
 * Shows one topic's deals in a two-column grid that can be pulled to refresh, loads them page by
 * page from a topic endpoint, and lets a logged-in user share the topic. onCreate reads the
 * launching Intent's extras and then builds the views, which schedules the first automatic
 * refresh. The refresh handler, the footer tap and the scroll listener all call loadData, and the
 * shared canLoad flag lets only one request run at a time. Each response replaces or extends
 * dataList, which the inner DealAdapter reads directly to pick a blank view, an empty guide or
 * bound deal cells. A response's meta block can also set the header picture and the share URL.
 */
package com.norvonix.partner.activity.optemplate;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvonix.common.util.AppUtils;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.LoginActivity;
import com.norvonix.partner.bean.OptemplateBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.builder.RequestBuilder;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.share2.ShareDialog;
import com.norvonix.partner.share2.ShareDialog.ShareParams;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.TagTextHelper;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import com.norvonix.partner.view.HomeHeaderView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CategoryStyleTwoActivity extends BaseActivity
        implements View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener {

    private GridViewWithHeaderAndFooter gridView;
    private DealAdapter dealAdapter;
    /**
     * Shared with DealAdapter and the scroll handlers, which treat null as not loaded yet and an
     * empty list as loaded with no results.
     */
    private List<OptemplateBean.ResultsBean> dataList;
    /**
     * Page to request next. It is reset to 1 on refresh and incremented after each 200 response
     * that has a body.
     */
    private int pageNo = 1;
    private final int pageSize = 20;
    /**
     * Copied from the last response's meta. A missing meta also makes it false, which stops
     * further page loads.
     */
    private boolean hasNext = true;
    /**
     * Set by onScroll when the last row is in view, and consumed by onScrollStateChanged once
     * scrolling stops.
     */
    private boolean atListEnd = false;
    private PtrClassicFrameLayout refreshLayout;
    /**
     * Cleared when a request starts and set again when a callback finishes. Triggers that arrive
     * from refresh, scroll or a footer tap while a request runs are dropped, not queued.
     */
    private boolean canLoad = true;
    private Handler handler = new Handler();
    private CommonLoadMoreView loadMoreView;
    /**
     * Sent as both the topic and type query parameters, and used to pick the default heading. It
     * stays empty when the extra is absent, so the switch falls to its default label.
     */
    private String topic = "";
    private String pageTitle;
    private String title = "";
    private HomeHeaderView headerView;
    private TextView titleView;
    private View backView;
    private ImageView shareView;
    /**
     * After readExtras this holds only the last CJK run of the decoded extra, or null if it has
     * none. A non-empty share_url in any response meta replaces it.
     */
    private String shareUrl;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreenContentView(R.layout.activity_optemplate, true);
        readExtras();
        initViews();
    }

    /**
     * Must run before initViews, which picks the title text and the share button visibility
     * from the fields set here.
     */
    private void readExtras() {
        Intent intent = getIntent();
        if (intent.hasExtra("topic")) {
            topic = intent.getStringExtra("topic");
        }
        if (intent.hasExtra("title")) {
            title = intent.getStringExtra("title");
            // Percent-escapes are decoded so the heading and the shared content read as plain
            // text.
            title = Uri.decode(title);
        }
        if (intent.hasExtra("share_url")) {
            shareUrl = intent.getStringExtra("share_url");
            try {
                shareUrl = Uri.decode(shareUrl);
                // 取最后一段连续的中文字符
                String regex = "([\u4e00-\u9fa5]+)";
                // The character range is the common CJK unified ideograph block. For a decoded
                // value such as a=特惠&b=专题, the matches are 特惠 and then 专题, so 专题 is kept. With no
                // match the result is null.
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(shareUrl);
                String lastMatch = null;
                // find() walks matches left to right, so lastMatch ends up holding the last match.
                while (matcher.find()) {
                    lastMatch = matcher.group(0);
                }
                shareUrl = lastMatch;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void initViews() {
        shareView = findViewById(R.id.im_share);
        titleView = findViewById(R.id.title);
        // With no title extra, the heading comes from the topic code. Three known codes map to
        // fixed labels, and any other code, including the empty default, gets a generic label.
        if (TextUtils.isEmpty(title)) {
            switch (topic) {
                case "taoqiang": {
                    titleView.setText("淘抢购");
                }
                break;
                case "k9": {
                    titleView.setText("9.9包邮");
                }
                break;
                case "jv": {
                    titleView.setText("聚划算");
                }
                break;
                default: {
                    titleView.setText("示例商城");
                }
                break;
            }
        } else {
            try {
                titleView.setText(title);
                // The shareUrl check further down sets the share button's visibility again, so a
                // title alone does not keep the button shown.
                shareView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        backView = findViewById(R.id.back);
        backView.setOnClickListener((view) -> onBackPressed());

        refreshLayout = findViewById(R.id.fragment_home_category_ptr);
        refreshLayout.setPullToRefresh(true);

        gridView = findViewById(R.id.fragment_home_category_recy);
        // Two columns, matching bindView, which sizes each deal image to about half the screen
        // width.
        gridView.setNumColumns(2);
        gridView.setOnScrollListener(this);
        // The header starts empty and shows a picture only when a response's meta carries one.
        headerView = new HomeHeaderView(getActivityContext());
        gridView.addHeaderView(headerView);

        loadMoreView = new CommonLoadMoreView(getActivityContext());
        // A footer tap loads the next page, or retries after a failure, under the same hasNext and
        // canLoad guard that scrolling uses.
        loadMoreView.setOnClickListener(view -> {
            if (hasNext && canLoad) {
                loadData(false);
            }
        });
        // Stays hidden until a response arrives or the user scrolls to the end.
        loadMoreView.setVisibility(View.GONE);
        gridView.addFooterView(loadMoreView);

        dealAdapter = new DealAdapter(getActivityContext());
        gridView.setAdapter(dealAdapter);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh, and the automatic first load, always restart from page 1.
                loadData(true);
            }
        });

        shareView.setVisibility(TextUtils.isEmpty(shareUrl) ? View.GONE : View.VISIBLE);
        shareView.setOnClickListener(view -> {
            if (UserSession.isLoggedIn()) {
                ShareParams params = new ShareParams();
                // The stored value is percent-encoded again, then the user id and platform are
                // appended. The share content is the topic title from the extras.
                String url = Uri.encode(shareUrl) + "&user_id=" + UserSession.getUserId()
                        + "&p_t=" + AppUtils.getAppPlatform(getActivityContext());
                params.type = "web";
                params.url = url;
                params.content = title;
                params.title = "分享此专题";
                ShareDialog.showDialog(CategoryStyleTwoActivity.this, params);
            } else {
                // Building the link needs a user id, so a logged-out user is sent to log in
                // instead.
                LoginActivity.start(getActivityContext());
            }
        });
        postDelayedRefresh();
    }

    private void postDelayedRefresh() {
        // Runs 300 ms later on the main thread. autoRefresh makes the layout call onRefreshBegin,
        // which performs the first loadData(true).
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    /**
     * Loads one page. With refresh true it asks for page 1 and replaces the list; otherwise it
     * asks for pageNo and appends. A call made while canLoad is false does nothing.
     */
    private void loadData(final boolean refresh) {
        if (canLoad) {
            canLoad = false;
            if (refresh) {
                pageNo = 1;
            } else {
                // Only page loads show the footer spinner, because a refresh already shows the
                // pull header.
                loadMoreView.showLoading();
            }

            RequestBuilder builder = HttpClient.with(getActivityContext())
                    .get()
                    .url("https://api.shop.example/api/optemplate/v1/topic")
                    .addParam("topic", topic)
                    .addParam("type", topic)
                    .addParam("page_size", String.valueOf(pageSize))
                    .addParam("page_no", String.valueOf(pageNo));
            builder.tag(this).execute(new ResponseCallback<OptemplateBean>() {
                @Override
                public void onSuccess(int statusCode, OptemplateBean entity) {
                    try {
                        // The pull indicator is ended for every status code, including non-200.
                        refreshLayout.refreshComplete();
                        // A non-200 status or a null body leaves the list, pageNo and hasNext
                        // unchanged, but loading is still enabled again below.
                        if (statusCode == 200) {
                            if (entity != null) {
                                if (entity.getMeta() != null && entity.getMeta().getPic() != null) {
                                    headerView.showPic(entity.getMeta().getPic().getPic_url(),
                                            entity.getMeta().getPic().getWidth(),
                                            entity.getMeta().getPic().getHeight());
                                }
                                if (entity.getMeta() != null && !TextUtils.isEmpty(entity.getMeta().share_url)) {
                                    shareUrl = entity.getMeta().share_url;
                                    shareView.setVisibility(View.VISIBLE);
                                }
                                if (dataList == null) {
                                    // First response: the list is taken as returned, so it may be
                                    // empty. An empty list makes the adapter show the empty guide.
                                    dataList = entity.getResults();
                                } else {
                                    if (entity.getResults() != null && entity.getResults().size() > 0) {
                                        if (refresh) {
                                            // A refresh with results discards all earlier pages.
                                            dataList = entity.getResults();
                                        } else {
                                            for (OptemplateBean.ResultsBean deal : entity.getResults()) {
                                                // Items equal to one already held, by the bean's
                                                // equals, are skipped, so a page that overlaps the
                                                // previous one adds no repeated cells.
                                                if (!dataList.contains(deal))
                                                    dataList.add(deal);
                                            }
                                        }

                                    } else {
                                        if (refresh) {
                                            // A refresh with no results clears the grid to the
                                            // empty guide. A page load with no results keeps what
                                            // is shown.
                                            dataList = new ArrayList<>();
                                        }
                                    }
                                }
                                // Incremented even when the page came back empty. For example,
                                // after a refresh fetched page 1, the next scroll load asks for
                                // page 2.
                                pageNo++;
                                hasNext = entity.getMeta() != null && entity.getMeta().isHas_next();
                                dealAdapter.notifyDataSetChanged();
                                // The footer shows a spinner while more pages exist and a no-more
                                // state after the last page.
                                loadMoreView.setVisibility(View.VISIBLE);
                                if (hasNext) {
                                    loadMoreView.showLoading();
                                } else {
                                    loadMoreView.showNoMore();
                                }
                            }
                        }
                        canLoad = true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // pageNo is not advanced, so the next footer tap or end-of-list stop requests
                    // the same page again.
                    canLoad = true;
                    refreshLayout.refreshComplete();
                    loadMoreView.showError();
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        // Before the first response there is nothing to page, so scroll events are ignored.
        if (dataList != null) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE: {
                    // The flag is cleared before loading, so one stop at the end triggers at most
                    // one load.
                    if (atListEnd) {
                        atListEnd = false;
                        if (hasNext && canLoad) {
                            loadData(false);
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (dataList != null) {
            // totalItemCount includes the header and footer rows. Requiring more rows than are
            // visible keeps a grid that fits on one screen from counting as at the end. For
            // example, first 10 + visible 6 = total 16 with 16 > 6 sets the flag.
            if ((firstVisibleItem + visibleItemCount) == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                atListEnd = true;
            } else {
                atListEnd = false;
            }
            if (atListEnd) {
                loadMoreView.setVisibility(View.VISIBLE);
            }
            // Checked on every scroll event once data has loaded.
            checkEmptyGuide();
        }
    }

    /**
     * Does anything only after getView has created the empty view, which happens when the adapter
     * has rendered an empty list.
     */
    private void checkEmptyGuide() {
        if (dealAdapter != null) {
            if (dealAdapter.emptyView != null) {
                if (dataList == null || dataList.isEmpty()) {
                    EmptyViewBinder.bind(gridView, dealAdapter.emptyView);
                    dealAdapter.emptyView.show(true);
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

    }

    /**
     * Reads the activity's dataList and hasNext directly, so each change to them must be followed
     * by notifyDataSetChanged.
     */
    public class DealAdapter extends BaseAdapter {
        private static final int TYPE_EMPTY = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_COUNT = 3;
        private LayoutInflater inflater;
        public EmptyGuideCommonView emptyView;

        public DealAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Returns 0 before the first load, and 1 (the empty view) when the list is empty.
            return dataList != null ? (dataList.size() != 0 ? dataList.size() : 1) : 0;
        }

        @Override
        public Object getItem(int position) {
            // Positions map straight onto dataList indexes. The header and footer rows are handled
            // by the grid's wrapping adapter.
            return dataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {
            // An empty list reports its own type, so the single guide row is kept apart from
            // recycled deal cells.
            if (dataList != null && !dataList.isEmpty()) {
                if (dataList != null && position == dataList.size() && hasNext) {
                    return TYPE_FOOTER;
                } else {
                    return TYPE_ITEM;
                }
            } else {
                return TYPE_EMPTY;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View result;
            if (dataList == null) {
                // getCount is 0 before the first load, so this placeholder covers only that state.
                result = new View(getActivityContext());
            } else if (dataList.isEmpty()) {
                // A single guide view is created once and reused, and checkEmptyGuide binds the
                // same instance to the grid.
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                result = emptyView;
            } else {
                result = bindView(convertView, position);
            }
            return result;
        }

        private View bindView(View convertView, int position) {
            DealViewHolder holder;
            // Child lookups happen once per inflated cell, and the holder kept in the tag serves
            // each reuse.
            if (convertView == null) {
                holder = new DealViewHolder();
                convertView = inflater.inflate(R.layout.item_homecategoryfragment_deal, null);
                holder.titleView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_price);
                holder.volumeView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_volume);
                holder.rateView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_rate);
                holder.rateLeftView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_rate_left);
                holder.imageView = (ImageView) convertView.findViewById(R.id.item_homecategoryfragment_deal_img);
                // The image is sized to half the screen width minus 7.5 dp. For example, a 1080 px
                // screen at density 3 gives 540 minus about 22 px.
                holder.imageView.getLayoutParams().height = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(getActivityContext(), 7.5f);
                holder.containerView = convertView.findViewById(R.id.item_homecategoryfragment_deal_container);
                holder.ticketView = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket);
                holder.ticketLayerView = (RelativeLayout) convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket_layer);
                convertView.setTag(holder);
            } else {
                holder = (DealViewHolder) convertView.getTag();
            }

            // Every field is set again on each bind, because a recycled cell still carries the
            // previous item's text, visibility and listener.
            final OptemplateBean.ResultsBean item = dataList.get(position);
            //item.user_type  1天猫
            if (item.getUser_type() == 1) {
                TagTextHelper.setTextWithTag(holder.titleView, R.drawable.icon_tmail, item.getTitle());
            } else {
                holder.titleView.setText(item.getTitle());
            }

            //优惠券后价格
            holder.priceView.setText("¥" + item.getUse_quan_price());
            holder.volumeView.setText("月销" + item.getVolume());
            holder.ticketView.setText("在售价¥" + item.getZk_final_price());
            // Cleared first, so a recycled cell that hides the rate views keeps no old label
            // behind them.
            holder.rateLeftView.setText("");

            // Partners see the earning amount labelled 赚; other users see the coupon
            // saving labelled 省. Either way, an empty value hides both views.
            if (BaseApplication.isPartnerRole()) {
                if (!TextUtils.isEmpty(item.getZhuan_price())) {
                    holder.rateView.setText(item.getZhuan_price());
                    holder.rateView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setText("赚");
                } else {
                    holder.rateView.setVisibility(View.GONE);
                    holder.rateLeftView.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(item.getCoupon_price())) {
                    holder.rateView.setText(item.getCoupon_price());
                    holder.rateView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setText("省");
                } else {
                    holder.rateView.setVisibility(View.GONE);
                    holder.rateLeftView.setVisibility(View.GONE);
                }

            }

            // A new listener is set on each bind so that it captures this position's item. The
            // item URL is opened through UrlRouter with the application context.
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> umengmap = new HashMap<>();
                    umengmap.put("item", String.valueOf(item.getNum_iid()));
                    if (!TextUtils.isEmpty(item.getUrl())) {

                    }
                    UrlRouter.open(getActivityContext().getApplicationContext(), item.getUrl());
                }
            });

            // The image is loaded from the item's picture URL into the recycled view on every
            // bind.
            ImageLoader.getInstance().display(holder.imageView, item.getPic_url());
            return convertView;
        }

        /**
         * Holds the looked-up child views of one inflated cell. It is created once per cell and
         * stored in the cell's tag.
         */
        private final class DealViewHolder {
            public TextView titleView;
            public TextView priceView;
            public TextView volumeView;
            public TextView rateView;
            public TextView rateLeftView;
            public ImageView imageView;
            public View containerView;
            TextView ticketView;
            RelativeLayout ticketLayerView;
        }
    }
}
