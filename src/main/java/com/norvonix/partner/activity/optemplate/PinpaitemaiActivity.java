/*
 * Shows brand coupon deals from brandCouponsUrl in a two-column grid with a title bar,
 * pull-to-refresh and paged loading. onCreate sets the layout and initViews wires the back button,
 * header, load-more footer, DealAdapter and refresh handler, then posts an automatic refresh.
 * requestData is the one network path: it resets page on refresh and lets only one request run at
 * a time through canRequest. On success it updates the header picture from response meta, merges
 * the results and advances page. Scroll callbacks find the bottom of the grid and load the next
 * page once scrolling stops; DealAdapter reads results and hasNext straight from the activity.
 */
package com.norvonix.partner.activity.optemplate;

import android.content.Context;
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
import com.norvonix.partner.view.HomeHeaderView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PinpaitemaiActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener{

    private TextView title;

    private View backButton;

    private HomeHeaderView headerView;

    private PtrClassicFrameLayout ptrLayout;

    private GridViewWithHeaderAndFooter gridView;

    private DealAdapter adapter;

    private CommonLoadMoreView loadMoreView;

    /**
     * Null until the first 200 response. Null means no cells and no scroll handling; an empty list
     * shows the empty-guide cell.
     */
    private List<OptemplateBean.ResultsBean> results;

    /**
     * Next page_no to send. requestData sets it to 1 for a refresh, and each 200 response adds
     * one.
     */
    private int page = 1;

    private final int pageSize = 20;

    /**
     * Taken from meta.has_next of the last 200 response; it becomes false when meta is absent.
     */
    private boolean hasNext = true;

    /**
     * Set by onScroll while the last row is visible, and consumed when scrolling goes idle.
     */
    private boolean atBottom = false;

    /**
     * False while a request is in flight; requestData returns at once when it is false.
     */
    private boolean canRequest = true;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_optemplate);

        initViews();
    }

    private void initViews() {
        title = findViewById(R.id.title);
        title.setText("大牌特卖");
        backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //gridview
        ptrLayout = findViewById(R.id.fragment_home_category_ptr);
        ptrLayout.setPullToRefresh(true);
        gridView = findViewById(R.id.fragment_home_category_recy);
        gridView.setNumColumns(2);
        gridView.setOnScrollListener(this);

        headerView = new HomeHeaderView(getActivityContext());
        // The header shows the banner picture that requestData takes from response meta.
        gridView.addHeaderView(headerView);

        loadMoreView = new CommonLoadMoreView(getActivityContext());
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A footer tap does nothing once no more pages exist or while a request runs.
                // After a failure page has not advanced, so the tap retries the same page.
                if (hasNext && canRequest) {
                    requestData(false);
                }
            }
        });
        // Hidden until the first successful response, or until the grid is scrolled to its bottom.
        loadMoreView.setVisibility(View.GONE);
        gridView.addFooterView(loadMoreView);

        adapter = new DealAdapter(getActivityContext());

        gridView.setAdapter(adapter);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                requestData(true);
            }
        });
        // The first page loads through autoRefresh, 300 ms after the views are set up, along the
        // same path as a manual pull.
        scheduleRefresh();
    }

    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    /**
     * 请求分类详情数据
     *
     * @param refresh true表示下拉刷新，false表示上拉加载更多
     */
    private void requestData(final boolean refresh) {
        // The gate is checked first, so a pull-to-refresh that arrives while a load-more is in
        // flight neither resets page nor sends a request.
        if (!canRequest) {
            return;
        }
        canRequest = false;
        // Refresh starts again from page 1. Load-more shows the footer spinner, which refresh
        // leaves to the ptr indicator.
        if (refresh) {
            page = 1;
        } else {
            loadMoreView.showLoading();
        }
        // Asks for pageSize (20) items of page_no = page, and tags the request with the activity.
        HttpClient.with(getApplicationContext())
                .get()
                .url(ApiUrls.brandCouponsUrl)
                .addParam("page_size", String.valueOf(pageSize))
                .addParam("page_no", String.valueOf(page))
                .tag(this)
                .execute(new ResponseCallback<OptemplateBean>() {
                    @Override
                    public void onSuccess(int code, OptemplateBean response) {
                        try {
                            ptrLayout.refreshComplete();
                            // A non-200 code or a null body leaves results, page and hasNext
                            // unchanged, but the gate still reopens below.
                            if (code == 200 && response != null) {
                                // The header picture is replaced whenever the response carries
                                // meta.pic; its width and height are passed with the url.
                                if (response.getMeta() != null && response.getMeta().getPic() != null) {
                                    headerView.showPic(response.getMeta().getPic().getPic_url(), response.getMeta().getPic().getWidth(), response.getMeta().getPic().getHeight());
                                }
                                // The first response is taken as is. After that, an empty page
                                // clears the list on refresh and is ignored on load-more. A
                                // non-empty page replaces the list on refresh, and on load-more it
                                // appends only items not already present by equals. Example: A,B
                                // plus a page of B,C gives A,B,C.
                                if (results == null) {
                                    results = response.getResults();
                                } else {
                                    if (response.getResults() == null || response.getResults().size() <= 0) {
                                        if (refresh) {
                                            results = new ArrayList<OptemplateBean.ResultsBean>();
                                        }
                                    } else {
                                        if (refresh) {
                                            results = response.getResults();
                                        } else {
                                            for (OptemplateBean.ResultsBean item : response.getResults()) {
                                                if (!results.contains(item)) {
                                                    results.add(item);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Example: a refresh requests page 1 and leaves page at 2; the
                                // next load-more requests 2 and leaves it at 3.
                                page++;
                                hasNext = response.getMeta() != null && response.getMeta().isHas_next();
                                adapter.notifyDataSetChanged();
                                // Once any page has loaded, the footer stays visible and shows
                                // either loading or no-more.
                                loadMoreView.setVisibility(View.VISIBLE);
                                if (hasNext) {
                                    loadMoreView.showLoading();
                                } else {
                                    loadMoreView.showNoMore();
                                }
                            }
                            canRequest = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // The failure handler reopens the gate, stops the refresh indicator and
                        // shows the footer error, which the user taps to retry.
                        canRequest = true;
                        ptrLayout.refreshComplete();
                        loadMoreView.showError();
                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Scroll state changes are ignored until the first successful response.
        if (results == null) {
            return;
        }
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // atBottom is consumed when scrolling stops, so each stop at the bottom starts at most
            // one load-more.
            if (atBottom) {
                atBottom = false;
                if (hasNext && canRequest) {
                    requestData(false);
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (results == null) {
            return;
        }
        // The bottom is reached when the last visible position equals the total and the content
        // overflows the screen. Example: total 24, first 18, visible 6 gives true; total 6 with
        // visible 6 gives false, so a list that fits on screen never auto-loads.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        if (atBottom) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
        // Runs on every scroll callback; it takes effect once the adapter's empty view exists.
        showEmptyGuide();
    }


    /**
     * 展现空页面
     */
    private void showEmptyGuide() {
        // adapter.emptyView exists only after getView has drawn an empty list once.
        if (adapter != null && adapter.emptyView != null) {
            if (results == null || results.isEmpty()) {
                EmptyViewBinder.bind(gridView, adapter.emptyView);
                adapter.emptyView.show(true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Binds the activity's deal results into grid cells. An empty list renders one shared
     * empty-guide view.
     */
    public class DealAdapter extends BaseAdapter {
        private static final int TYPE_NONE = 0x0;
        private static final int TYPE_ITEM = 0x1;
        private static final int TYPE_FOOTER = 0x2;
        private static final int TYPE_EXTRA = 0x3;

        private LayoutInflater inflater;

        public DealAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells, an empty list as one (the empty view).
            if (results == null) {
                return 0;
            }
            return results.size() == 0 ? 1 : results.size();
        }

        @Override
        public Object getItem(int position) {
            return results.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Empty or null maps to TYPE_NONE. Position results.size() maps to TYPE_FOOTER while
            // hasNext is true. Every other position maps to TYPE_ITEM.
            if (results == null || results.isEmpty()) {
                return TYPE_NONE;
            }
            if (results != null && position == results.size() && hasNext) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        /**
         * Created on the first empty render and reused afterwards; showEmptyGuide reads it from
         * the activity.
         */
        public EmptyGuideCommonView emptyView;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (results == null) {
                return new View(getActivityContext());
            }
            if (results.isEmpty()) {
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                return emptyView;
            }
            return bindDealView(convertView, position);
        }

        private View bindDealView(View convertView, final int position) {
            DealViewHolder holder;
            // A newly inflated cell stores its looked-up views in a holder tag; recycled cells
            // reuse that holder.
            if (convertView == null) {
                holder = new DealViewHolder();
                convertView = inflater.inflate(R.layout.item_homecategoryfragment_deal, null);
                holder.title = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_title);
                holder.price = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_price);
                holder.volume = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_volume);
                holder.rate = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_rate);
                holder.rateLabel = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_rate_left);
                holder.image = (ImageView) convertView.findViewById(R.id.item_homecategoryfragment_deal_img);
                // The image height is half the screen width minus 7.5 dp in pixels. For example,
                // 1080 px with 7.5 dp converting to 22 px gives 518 px.
                holder.image.getLayoutParams().height = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(getActivityContext(), 7.5f);
                holder.container = convertView.findViewById(R.id.item_homecategoryfragment_deal_container);
                holder.ticket = (TextView) convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket);
                holder.ticketLayer = (RelativeLayout) convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket_layer);
                convertView.setTag(holder);
            } else {
                holder = (DealViewHolder) convertView.getTag();
            }

            final OptemplateBean.ResultsBean item = results.get(position);
            // 天猫商品在标题前加图标
            if (item.getUser_type() == 1) {
                TagTextHelper.setTextWithTag(holder.title, R.drawable.icon_tmail, item.getTitle());
            } else {
                holder.title.setText(item.getTitle());
            }
            holder.price.setText("¥" + item.getUse_quan_price());
            holder.volume.setText("月销" + item.getVolume());
            holder.ticket.setText("在售价¥" + item.getZk_final_price());

            // The label and both visibilities are reset on each bind so a recycled cell loses the
            // previous item's values.
            holder.rateLabel.setText("");
            // The partner role shows getZhuan_price and other roles show getCoupon_price, each
            // with its own label. An empty value hides both views.
            if(BaseApplication.isPartnerRole()) {
                if(!TextUtils.isEmpty(item.getZhuan_price())) {
                    holder.rate.setText(item.getZhuan_price());
                    holder.rate.setVisibility(View.VISIBLE);
                    holder.rateLabel.setVisibility(View.VISIBLE);
                    holder.rateLabel.setText("赚");
                } else {
                    holder.rate.setVisibility(View.GONE);
                    holder.rateLabel.setVisibility(View.GONE);
                }
            } else {
                if(!TextUtils.isEmpty(item.getCoupon_price())) {
                    holder.rate.setText(item.getCoupon_price());
                    holder.rate.setVisibility(View.VISIBLE);
                    holder.rateLabel.setVisibility(View.VISIBLE);
                    holder.rateLabel.setText("省");
                } else {
                    holder.rate.setVisibility(View.GONE);
                    holder.rateLabel.setVisibility(View.GONE);
                }
            }

            // Each bind sets a listener for this position's item. It opens the url through
            // UrlRouter with the application context, and does nothing when the url is empty.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("item", String.valueOf(item.getNum_iid()));

                    if (!TextUtils.isEmpty(item.getUrl())) {
                        UrlRouter.open(getActivityContext().getApplicationContext(), item.getUrl());
                    }
                }
            });
            // The image is loaded on every bind, so a recycled cell shows the current item's
            // picture.
            ImageLoader.getInstance().display(holder.image, item.getPic_url());
            return convertView;
        }

        private final class DealViewHolder {
            public TextView title;
            public TextView price;
            public TextView volume;
            public TextView rate;
            public TextView rateLabel;
            public ImageView image;
            TextView ticket;
            public View container;
            RelativeLayout ticketLayer;
        }
    }
}
