/*
 * Screen showing a two-column grid of coupon items for a keyword, title and channel taken from the
 * starting Intent, with pull-to-refresh and paged loading. readExtras fills the strings, initViews
 * wires the grid, the footer and the adapter, and a delayed auto-refresh starts the first
 * loadCoupons(true). loadCoupons is the only method that calls HttpClient. canRequest allows one
 * request at a time, page holds the next page to fetch, and each 200 response merges results into
 * coupons, advances page and updates hasNext and the footer. Scrolling to the end sets
 * pendingLoadMore, and the next idle scroll state loads the following page. CouponAdapter shows a
 * blank row, a no-data view or the coupon items.
 */
package com.norvonix.partner.activity.optemplate;

import android.content.Context;
import android.content.Intent;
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

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.OptemplateBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.TagTextHelper;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryCouponsActivity extends BaseActivity implements View.OnClickListener,
        AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    private GridViewWithHeaderAndFooter gridView;
    private CouponAdapter adapter;
    /**
     * This is the 1-based page to request next. It is reset to 1 by a refresh and incremented
     * after every 200 response.
     */
    private int page = 1;
    private final int pageSize = 20;
    /**
     * Starts true so the first load-more is allowed, then follows the meta flag of the latest
     * response.
     */
    private boolean hasNext = true;
    private PtrClassicFrameLayout refreshLayout;
    private CommonLoadMoreView loadMoreView;
    /**
     * Set by onScroll when the end of the list is visible, and consumed by onScrollStateChanged
     * when scrolling stops.
     */
    private boolean pendingLoadMore = false;
    /**
     * False while a request is in flight; loadCoupons returns at once until the callback sets it
     * back.
     */
    private boolean canRequest = true;
    /**
     * null before the first 200 response, which renders no rows. An empty list renders the single
     * no-data view.
     */
    private List<OptemplateBean.ResultsBean> coupons;
    private View backButton;
    /**
     * Used only to delay the first automatic refresh.
     */
    private Handler handler = new Handler();
    private String keyword = "";
    private String title = "";
    private String channel = "";
    private TextView titleView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_optemplate);
        readExtras();
        initViews();
    }

    private void readExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // keyword and title are URL-decoded, so "red+shoes%21" becomes "red shoes!". channel
            // is used as received.
            this.keyword = intent.getStringExtra("q");
            try {
                this.keyword = URLDecoder.decode(this.keyword, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.title = intent.getStringExtra("title");
            try {
                this.title = URLDecoder.decode(this.title, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            this.channel = intent.getStringExtra("channel");
        }
    }

    /**
     * Must run after readExtras, because it reads title. It binds the views, adds the footer
     * and adapter, and schedules the first load.
     */
    private void initViews() {
        // region View init.

        titleView = findViewById(R.id.title);

        // If the extra is empty, the layout's own title text stays.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CategoryCouponsActivity.this.onBackPressed();
            }
        });
        refreshLayout = findViewById(R.id.fragment_home_category_ptr);
        refreshLayout.setPullToRefresh(true);
        gridView = findViewById(R.id.fragment_home_category_recy);
        gridView.setNumColumns(2);
        // Scroll callbacks go to this activity, which drives load-more.
        gridView.setOnScrollListener(this);

        // add footer view
        loadMoreView = new CommonLoadMoreView(this.getActivityContext());
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer, for example after showError, retries the next page when more
                // pages exist and no request is running.
                if (hasNext && canRequest) {
                    loadCoupons(false);
                }
            }
        });

        // Hidden until the first 200 response arrives or the user scrolls to the end.
        loadMoreView.setVisibility(View.GONE);
        gridView.addFooterView(loadMoreView);

        // region Adapter set

        adapter = new CouponAdapter(this.getActivityContext());
        gridView.setAdapter(adapter);

        // endregion

        // endregion

        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                loadCoupons(true);
            }
        });

        // The first load goes through the pull-to-refresh header, whose onRefreshBegin calls
        // loadCoupons(true).
        this.scheduleRefresh();
    }

    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 300 ms after initViews, so the first request starts only after that delay.
                refreshLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    private void loadCoupons(final boolean refresh) {
        // A call made during a running request is dropped, not queued.
        if (!canRequest) {
            return;
        }

        canRequest = false;

        // A refresh restarts from page 1; a load-more shows the loading state in the footer
        // instead.
        if (refresh) {
            page = 1;
        } else {
            loadMoreView.showLoading();
        }
        // Requests pageSize items of the current page, filtered by keyword and channel.
        HttpClient.with(this.getApplicationContext()).get()
                .url(ApiUrls.couponsUrl)
                .addParam("page_size", String.valueOf(pageSize))
                .addParam("page_no", String.valueOf(page))
                .addParam("q", keyword)
                .addParam("channel", channel)
                .tag(this)
                .execute(
                        new ResponseCallback<OptemplateBean>() {
                            @Override
                            public void onSuccess(int code, OptemplateBean response) {
                                try {
                                    // Stops the pull header for both refresh and load-more
                                    // responses.
                                    refreshLayout.refreshComplete();

                                    // region Refresh data.

                                    if (200 == code) {
                                        // The first successful response is taken as-is, even when
                                        // its results are empty.
                                        if (coupons == null) {
                                            coupons = response.getResults();
                                        } else {
                                            // A refresh replaces the list. A load-more appends
                                            // only results not already present by equals, so when
                                            // the list holds A and B and a page returns B and C,
                                            // the list becomes A, B, C.
                                            if (response.getResults() != null && response.getResults().size() > 0) {
                                                if (refresh) {
                                                    coupons = response.getResults();
                                                } else {
                                                    for (OptemplateBean.ResultsBean coupon : response.getResults()) {
                                                        if (!coupons.contains(coupon)) {
                                                            coupons.add(coupon);
                                                        }
                                                    }
                                                }
                                            } else if (refresh) {
                                                coupons = new ArrayList<>();
                                            }
                                        }

                                        // Advances even when a page returned nothing, so after the
                                        // first load page is 2.
                                        page++;
                                        // A missing meta object counts as no further page.
                                        hasNext = response.getMeta() != null && response.getMeta().isHas_next();
                                        adapter.notifyDataSetChanged();

                                        // After any 200 response the footer shows either a loading
                                        // state for the next page or the no-more state.
                                        loadMoreView.setVisibility(View.VISIBLE);
                                        if (hasNext) {
                                            loadMoreView.showLoading();
                                        } else {
                                            loadMoreView.showNoMore();
                                        }
                                    }

                                    // endregion

                                    canRequest = true;

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(int code, String message) {
                                // On failure page is not advanced, so a retry from the footer asks
                                // for the same page again.
                                canRequest = true;

                                refreshLayout.refreshComplete();

                                loadMoreView.showError();
                            }
                        });
    }

    // region View event handler.

    @Override
    public void onClick(View v) {

    }

    // endregion

    // region Main logic methods.

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll events before the first response are ignored.
        if (coupons == null) {
            return;
        }

        // Loading waits until scrolling stops, so one fling triggers at most one request; the flag
        // is cleared first.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && pendingLoadMore) {
            pendingLoadMore = false;
            if (hasNext && canRequest) {
                loadCoupons(false);
            }
        }
    }

    /**
     * 监听列表滚动事件
     *
     * @param view             listview对象
     * @param firstVisibleItem 首个可见view的位置
     * @param visibleItemCount 可见view的个数
     * @param totalItemCount   总的item数量
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (coupons == null) {
            return;
        }

        // The end counts only when the last row is visible and the list is longer than the screen.
        // For example, first 34 + visible 6 = total 40 marks pending, while 5 rows that all fit on
        // screen do not, so a short list loads more only through the footer tap.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
            if (totalItemCount > visibleItemCount) {
                pendingLoadMore = true;
            } else {
                pendingLoadMore = false;
            }
        } else {
            pendingLoadMore = false;
        }

        // Reveals the footer as soon as the end is reached, before the idle state starts the
        // request.
        if (pendingLoadMore) {
            loadMoreView.setVisibility(View.VISIBLE);
        }

        // empty view logic update.

        updateEmptyState();
    }

    /**
     * Acts only once getView has created the empty view. It binds and shows the view while the
     * list is empty and never hides it.
     */
    private void updateEmptyState() {
        if (adapter == null || adapter.emptyView == null) {
            return;
        }

        if (coupons == null || coupons.isEmpty()) {
            EmptyViewBinder.bind(gridView, adapter.emptyView);
            adapter.emptyView.show(true);
        }
    }

    // endregion

    // region Adapter define.

    public class CouponAdapter extends BaseAdapter {
        private static final int TYPE_EMPTY = 0;
        private static final int TYPE_ITEM = 1;
        private static final int TYPE_FOOTER = 2;
        private static final int TYPE_OTHER = 3;
        /**
         * Created on demand by getView and shared with updateEmptyState.
         */
        public EmptyGuideCommonView emptyView;
        private LayoutInflater inflater;

        public CouponAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Row count is the loaded coupon count, 1 (the empty view) for an empty list, and 0
            // before the first response.
            return CategoryCouponsActivity.this.coupons == null ? 0 : CategoryCouponsActivity.this.coupons.size() == 0 ? 1 : coupons.size();
        }

        @Override
        public Object getItem(int position) {
            return coupons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three type values 0 to 2 that getItemViewType returns.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // A null or empty list makes the whole grid a single empty-type row.
            if (coupons == null || coupons.isEmpty())
                return TYPE_EMPTY;
            else if (coupons != null && position == coupons.size() && hasNext) {
                return TYPE_FOOTER;
            } else {
                return TYPE_ITEM;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View viewToReturn = null;

            // region Empty view handle.

            if (CategoryCouponsActivity.this.coupons == null) {
                // Before the first response a blank View is returned; getCount is 0 then.
                viewToReturn = new View(CategoryCouponsActivity.this.getActivityContext());
            } else if (CategoryCouponsActivity.this.coupons.isEmpty()) {
                // The no-data view is created once and reused for every later empty state.
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(CategoryCouponsActivity.this.getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                viewToReturn = emptyView;
            }

            // endregion

            // region Other view handle.

            else {
                viewToReturn = bindItemView(convertView, position);
            }

            // endregion

            return viewToReturn;
        }

        private View bindItemView(View convertView, int position) {
            // region View init.

            final ViewHolder viewHolder;

            // A new row is inflated and its child lookups are cached in a ViewHolder stored as the
            // tag; recycled rows reuse that holder.
            if (convertView == null) {
                viewHolder = new ViewHolder();

                convertView = inflater.inflate(R.layout.item_homecategoryfragment_deal, null);

                // view init.

                viewHolder.titleView = convertView.findViewById(R.id.item_homecategoryfragment_deal_title);
                viewHolder.priceView = convertView.findViewById(R.id.item_homecategoryfragment_deal_price);
                viewHolder.volumeView = convertView.findViewById(R.id.item_homecategoryfragment_deal_volume);
                viewHolder.rateView = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate);
                viewHolder.rateLeftView = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate_left);

                viewHolder.imageView = convertView.findViewById(R.id.item_homecategoryfragment_deal_img);
                // Image height is half the screen width minus 7.5 dp, for example about 540 − 22 =
                // 518 px on a 1080 px screen at density 3.
                viewHolder.imageView.getLayoutParams().height = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(getActivityContext(), 7.5f);

                viewHolder.containerView = convertView.findViewById(R.id.item_homecategoryfragment_deal_container);

                viewHolder.ticketView = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket);

                viewHolder.ticketLayerView = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket_layer);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // endregion

            // region Data set.

            final OptemplateBean.ResultsBean item = coupons.get(position);

            // title
            if (item.getUser_type() == 1) {
                // user_type 1 gets the title with a leading icon via TagTextHelper; any other
                // value gets plain text.
                TagTextHelper.setTextWithTag(viewHolder.titleView, R.drawable.icon_tmail, item.getTitle());
            } else {
                viewHolder.titleView.setText(item.getTitle());
            }


            viewHolder.priceView.setText("\u00A5" + item.getUse_quan_price());

            viewHolder.volumeView.setText("月销" + item.getVolume());

            viewHolder.ticketView.setText("在售价" + "\u00A5" + item.getZk_final_price());

            // The prefix starts blank on every bind, so a recycled row starts without the previous
            // item's label.
            viewHolder.rateLeftView.setText("");
            // Partners see the earnings amount with "赚", others the coupon saving with
            // "省". An empty value hides both views.
            if (BaseApplication.isPartnerRole()) {
                // 显示返利
                if (!TextUtils.isEmpty(item.getZhuan_price())) {
                    viewHolder.rateView.setText(item.getZhuan_price());
                    viewHolder.rateView.setVisibility(View.VISIBLE);
                    viewHolder.rateLeftView.setVisibility(View.VISIBLE);
                    viewHolder.rateLeftView.setText("赚");
                } else {
                    viewHolder.rateView.setVisibility(View.GONE);
                    viewHolder.rateLeftView.setVisibility(View.GONE);
                }
            } else {
                // 显示优惠券
                if (!TextUtils.isEmpty(item.getCoupon_price())) {
                    viewHolder.rateView.setText(item.getCoupon_price());
                    viewHolder.rateView.setVisibility(View.VISIBLE);
                    viewHolder.rateLeftView.setVisibility(View.VISIBLE);
                    viewHolder.rateLeftView.setText("省");
                } else {
                    viewHolder.rateView.setVisibility(View.GONE);
                    viewHolder.rateLeftView.setVisibility(View.GONE);
                }
            }


            // A new listener is set on every bind and captures the current item, so a recycled row
            // opens its own URL; an empty URL does nothing.
            viewHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    HashMap<String, String> param = new HashMap<>();
                    param.put("item", String.valueOf(item.getNum_iid()));


                    if (!TextUtils.isEmpty(item.getUrl())) {
                        UrlRouter.open(getActivityContext().getApplicationContext(), item.getUrl());
                    }

                }
            });

            // The image is requested again on every bind, including recycled rows.
            ImageLoader.getInstance().display(viewHolder.imageView, item.getPic_url());

            // endregion

            return convertView;
        }

        /**
         * Caches the row's child views so bindItemView does not search the layout again.
         */
        private final class ViewHolder {
            public TextView titleView;
            public TextView priceView;
            public TextView volumeView;
            public TextView rateView;
            public TextView rateLeftView;
            public ImageView imageView;
            TextView ticketView;
            public View containerView;
            RelativeLayout ticketLayerView;
        }
    }

    // endregion
}
