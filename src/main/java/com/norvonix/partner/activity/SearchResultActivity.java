/*
 * Shows paged product search results for a keyword in a two-column grid with pull-to-refresh and a
 * load-more footer. onCreate reads the keyword from the "q" extra, builds the views and schedules
 * a delayed auto-refresh whose handler calls requestPage(true). Later pages come from
 * requestPage(false), which runs when the footer is tapped or when a scroll comes to rest at the
 * end of the grid. The fields results, pageNo, hasNext and idle are shared by the request code,
 * the scroll listener and the inner adapter, which reads results directly to build its cells. idle
 * lets only one request run at a time, and each success or failure callback sets it back to true.
 */
package com.norvonix.partner.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.SearchResultBean;
import com.norvonix.partner.bean.SearchResultBean.ResultsBean;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.TagTextHelper;
import com.norvonix.partner.util.UserSession;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.CommonSortView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;
import com.umeng.analytics.MobclickAgent;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Binds the activity's results list to grid cells. It keeps no copy of its own, so every
     * change to results must be followed by notifyDataSetChanged, as requestPage and
     * onSearchSuccess do.
     */
    public class SearchResultAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * Created lazily by getView for an empty list and then reused; updateEmptyView does
         * nothing until it exists.
         */
        public EmptyGuideCommonView emptyView;

        public SearchResultAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            // A null list and an empty list both count as zero items.
            return results != null && results.size() != 0 ? results.size() : 0;
        }

        public Object getItem(int position) {
            return results.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Returns one of three views: a blank View while results is still null, the shared
         * empty-state view for an empty list, and a bound product cell otherwise.
         */
        public View getView(int position, View view, ViewGroup parent) {
            View result;
            if(results == null) {
                result = new View(getActivityContext());
            } else if(results.isEmpty()) {
                if(emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                result = emptyView;
            } else {
                result = bindItem(view, position);
            }
            return result;
        }

        /**
         * Caches a cell's child views in the row's tag, so recycled rows skip the findViewById
         * lookups.
         */
        private final class ViewHolder {
            public View containerView;
            public ImageView imageView;
            public TextView titleView;
            public TextView priceView;
            public TextView volumeView;
            public TextView rateView;
            public TextView rateLeftView;
            public ImageView badgeView;
            TextView ticketView;
            RelativeLayout ticketLayout;
        }
        /**
         * Inflates a new cell only when no recycled view is passed in, and otherwise reuses the
         * holder stored in its tag. Every child view is then rewritten from the item at position,
         * because a recycled cell still shows the values of the item it held before.
         */
        private View bindItem(View convertView, int position) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.item_homecategoryfragment_deal, null);
                holder.titleView = convertView.findViewById(R.id.item_homecategoryfragment_deal_title);
                holder.priceView = convertView.findViewById(R.id.item_homecategoryfragment_deal_price);
                holder.volumeView = convertView.findViewById(R.id.item_homecategoryfragment_deal_volume);
                holder.rateView = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate);
                holder.rateLeftView = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate_left);
                holder.imageView = convertView.findViewById(R.id.item_homecategoryfragment_deal_img);
                // Sizes the image for two columns: half the screen width less 7.5 dp. With a 1080
                // px screen and a dpToPx result of 22, the height is 540 - 22 = 518 px. This runs
                // only on inflation, and recycled cells keep the height they were given then.
                holder.imageView.getLayoutParams().height = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(getActivityContext(), 7.5f);
                holder.containerView = convertView.findViewById(R.id.item_homecategoryfragment_deal_container);
                holder.ticketView = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket);
                holder.ticketLayout = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket_layer);
                holder.badgeView = convertView.findViewById(R.id.item_homecategoryfragment_deal_icon);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final ResultsBean item = results.get(position);
            // The badge depends only on whether a coupon price is present, whatever the user
            // role.
            holder.badgeView.setImageResource(!TextUtils.isEmpty(item.getCoupon_price())? R.drawable.icon_vip: R.drawable.ic_zhe);
            // User type 1 puts a tag icon in front of the title; every other value shows plain
            // text.
            if(item.getUser_type() == 1) {
                TagTextHelper.setTextWithTag(holder.titleView, R.drawable.ic_tmail, item.getTitle());
            } else {
                holder.titleView.setText(item.getTitle());
            }
            holder.priceView.setText("¥" + item.getUse_quan_price());
            holder.volumeView.setText("月销"+ item.getVolume() +"件");
            holder.ticketView.setText("在售价¥" + item.getZk_final_price());
            // Cleared first, so a recycled cell never keeps the previous marker text in the
            // branches that hide it.
            holder.rateLeftView.setText("");
            // Partners see the earning amount marked 赚, and other users see the coupon
            // saving marked 省. Every branch sets both text and visibility so recycled cells stay
            // consistent.
            if(BaseApplication.isPartnerRole()) {
                if(!TextUtils.isEmpty(item.getZhuan_price())) {
                    holder.rateView.setText(item.getZhuan_price());
                    holder.rateLeftView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setText("赚");
                }else {
                    holder.rateView.setText("");
                    holder.rateLeftView.setVisibility(View.GONE);
                }
            }else {
                if(!TextUtils.isEmpty(item.getCoupon_price())) {
                    holder.rateView.setText(item.getCoupon_price());
                    holder.rateLeftView.setVisibility(View.VISIBLE);
                    holder.rateLeftView.setText("省");
                }else {
                    holder.rateView.setText("");
                    holder.rateLeftView.setVisibility(View.GONE);
                }
            }
            // A new listener is set on each bind, so a click always refers to the item now shown
            // and not to the item the cell first held.
            holder.containerView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    HashMap<String, String> eventMap = new HashMap<>();
                    // The analytics event is logged with the item id before navigation; an item
                    // with an empty url is logged but opens nothing.
                    eventMap.put("item", String.valueOf(item.getNum_iid()));
                    MobclickAgent.onEvent(getActivityContext(), "clk_item", eventMap);
                    if(!TextUtils.isEmpty(item.getUrl())) {
                        // The router is given the application context, not the activity.
                        UrlRouter.open(getActivityContext().getApplicationContext(), item.getUrl());
                    }
                }
            });
            ImageLoader.getInstance().display(holder.imageView, item.getPic_url());
            return convertView;
        }
    }

    private static final String TAG = "SearchResultActivity";
    private GridViewWithHeaderAndFooter gridView;
    private LinearLayout titleBar;
    private TextView resultCountView;
    private PtrClassicFrameLayout refreshLayout;
    private CommonLoadMoreView loadMoreView;
    private ImageView backButton;
    private TextView searchEdit;
    private String keyword = "";
    private List<ResultsBean> results;
    /**
     * Next page to request. A refresh resets it to 1, and it goes up by one after each successful
     * response whose count is nonzero.
     */
    private int pageNo = 1;
    /**
     * Set by onScroll when the end of the grid is visible, and consumed by onScrollStateChanged
     * once scrolling stops.
     */
    private boolean loadMoreTriggered = false;
    /**
     * True when no search request is in flight; requestPage does nothing while it is false.
     */
    private boolean idle = true;
    /**
     * Copied from the response meta; while it is false, neither the scroll trigger nor the footer
     * tap requests more.
     */
    private boolean hasNext = true;
    private Handler handler = new Handler();
    /**
     * Sent as page_size on every request.
     */
    private static final int PAGE_SIZE = 20;
    private SearchResultAdapter adapter;
    private CommonSortView sortView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        // The keyword must be read before initViews copies it into the search box and before any
        // request uses it.
        readKeyword();
        initViews();
        setClickListeners();
        reload();
    }

    /**
     * Passes the query as the "q" extra, which readKeyword URL-decodes.
     */
    public static void start(Context context, String q) {
        Intent intent = new Intent();
        intent.putExtra("q", q);
        intent.setClass(context, SearchResultActivity.class);
        context.startActivity(intent);
    }

    /**
     * Decodes the extra as UTF-8 URL encoding, so "a%20b" and "a+b" both become "a b". If decoding
     * throws, for example on a malformed percent sequence or a missing extra, the raw extra is
     * used as it is.
     */
    private void readKeyword() {
        try {
            keyword = URLDecoder.decode(getIntent().getStringExtra("q"), "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            keyword = getIntent().getStringExtra("q");
        }
    }

    private void initViews() {
        titleBar = findViewById(R.id.search_result_titlebar);
        resultCountView = findViewById(R.id.search_result_nums);
        sortView = findViewById(R.id.common_sortlayer);
        sortView.setVisibility(View.VISIBLE);
        searchEdit = findViewById(R.id.search_result_edt);
        searchEdit.setText(keyword);
        backButton = findViewById(R.id.profile_back);

        // Tapping the footer loads the next page under the same hasNext and idle checks as the
        // scroll trigger, which also lets the user retry after the error state.
        loadMoreView = new CommonLoadMoreView(getActivityContext());
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(hasNext && idle) {
                    requestPage(false);
                }
            }
        });
        refreshLayout = findViewById(R.id.message_ptr_frame);
        gridView = findViewById(R.id.message_list_view);
        // Stays hidden until onScroll first reaches the end of the grid.
        loadMoreView.setVisibility(View.GONE);
        gridView.addFooterView(loadMoreView);
        gridView.setNumColumns(2);
        gridView.setOnScrollListener(this);
        adapter = new SearchResultAdapter(this);
        gridView.setAdapter(adapter);
        // onRefreshBegin is the only place that asks for a first page. checkCanDoRefresh returns
        // false, which refuses refreshes started by pulling, so the refreshes here come from
        // autoRefresh in reload.
        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                SearchResultActivity.this.requestPage(true);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return false;
            }
        });
        afterInit();
        reload();
    }

    private void afterInit() {
    }

    /**
     * This runs the first load. After 300 ms the layout auto-refreshes, which ends in onRefreshBegin
     * and requestPage(true).
     */
    public void reload() {
        handler.postDelayed(new Runnable() {
            public void run() {
                // Hides the footer so a leftover no-more or error state is not shown while the
                // first page loads.
                loadMoreView.setVisibility(View.GONE);
                refreshLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    public void onClick(View view) {

    }

    private void setClickListeners() {
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the search screen with the current keyword and finishes this one, so a new
                // search does not pile result screens on the back stack.
                SearchActivity.start(getActivityContext(), keyword);
                finish();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void onSearchSuccess(int statusCode, SearchResultBean bean, boolean isRefresh) {
        // idle is restored before any check, so a bad status or a null bean cannot block later
        // requests; either one ends the refresh as a failure does.
        idle = true;
        // A non-200 status or a null bean is passed to onSearchFailed, which shows the footer
        // error state.
        if(statusCode == 200 && bean != null) {
            resultCountView.setText("共" + bean.getMeta().getCount() + "条结果");
            if(bean.getMeta().getCount() == 0) { // 无查询结果
                // A zero count hides the refresh layout and returns early, leaving pageNo and
                // hasNext as they were.
                refreshLayout.setVisibility(View.GONE);
                refreshLayout.refreshComplete();
            }else{
                refreshLayout.setVisibility(View.VISIBLE);
                if(results == null) { // 首次数据加载
                    results = bean.getResults();
                }else if(bean.getResults() != null && bean.getResults().size() > 0) { // 添加查询结果
                    if(isRefresh) {
                        results = bean.getResults(); // 重置查询结果
                    }else {
                        results.addAll(bean.getResults()); // 添加查询结果
                    }
                }else if(isRefresh) {  // 加载空值并刷新重置数据
                    results = new ArrayList<>();
                }
                // pageNo goes up after every successful response with a nonzero count, even one
                // that brought no items. A refresh set it to 1 before the request, so it becomes 2
                // here and the next load-more asks for page 2.
                pageNo++;
                hasNext = bean.getMeta().isHas_next();
                adapter.notifyDataSetChanged();
                refreshLayout.refreshComplete();
                // The footer reflects hasNext: a hint when more pages exist, and a no-more state
                // otherwise.
                if(hasNext) {
                    loadMoreView.showMoreHint();
                }else {
                    loadMoreView.showNoMore();
                }
            }
        }else {
            onSearchFailed(statusCode, null);
        }
    }

    /**
     * Both the network-failure path and the bad-response path end here. idle is freed so the user
     * can retry, and reason is not shown.
     */
    private void onSearchFailed(int statusCode, String reason) {
        idle = true;
        refreshLayout.refreshComplete(); // 下拉刷新结束
        loadMoreView.showError(); // 加载更多失败
    }

    /**
     * Starts one search request unless another is already running. A refresh resets pageNo to 1
     * and empties results in place, notifying the adapter so the old cells go at once; a load-more
     * keeps the list and shows the footer spinner. The response goes to onSearchSuccess with the
     * same isRefresh flag, which decides whether the new page replaces results or is added to
     * them.
     */
    public void requestPage(final boolean isRefresh) {
        if(idle) {
            idle = false;
            if(isRefresh) {
                pageNo = 1;
                if(results == null) {
                    results = new ArrayList<>();
                }else {
                    results.clear();
                }
                adapter.notifyDataSetChanged();
            }else {
                loadMoreView.showLoading();
            }
            // Logged-in users also send ad_id; apart from that parameter the two requests are the
            // same.
            if(UserSession.isLoggedIn()) {
                String adId = "";
                try {
                    // ad_id is the fourth "_"-separated part of the pid
                    adId = UserSession.getPid().split("_")[3];
                } catch (Exception e) {
                    // If the pid is missing or has fewer than four parts, adId stays an empty
                    // string and is still sent.
                    e.printStackTrace();
                }
                HttpClient.with(getApplicationContext()).get()
                        .tag(SearchResultActivity.this)
                        .url("https://api.shop.example/api/search/v1/search")
                        .addParam("page_size", "" + PAGE_SIZE)
                        .addParam("page_no", pageNo + "")
                        .addParam("q", keyword)
                        .addParam("ad_id", adId)
                        .addParam("is_tmall", sortView.isOnlyTmail()? "true": "false")
                        .addParam("sort", sortView.getSort())
                        .execute(new ResponseCallback<SearchResultBean>() {
                            @Override
                            public void onFailure(int statusCode, String errMsg) {
                                onSearchFailed(statusCode, errMsg);
                            }

                            @Override
                            public void onSuccess(int statusCode, SearchResultBean searchResultBean) {
                                // An exception inside onSearchSuccess, such as one from a missing
                                // meta, is only printed. onSearchSuccess sets idle back to true as
                                // its first step, so later requests still run.
                                try {
                                    onSearchSuccess(statusCode, searchResultBean, isRefresh);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }else {
                HttpClient.with(getApplicationContext()).get()
                        .tag(SearchResultActivity.this)
                        .url("https://api.shop.example/api/search/v1/search")
                        .addParam("page_size", "" + PAGE_SIZE)
                        .addParam("page_no", pageNo + "")
                        .addParam("q", keyword)
                        .addParam("is_tmall", sortView.isOnlyTmail()? "true": "false")
                        .addParam("sort", sortView.getSort())
                        .execute(new ResponseCallback<SearchResultBean>() {
                            @Override
                            public void onFailure(int statusCode, String errMsg) {
                                onSearchFailed(statusCode, errMsg);
                            }

                            @Override
                            public void onSuccess(int statusCode, SearchResultBean searchResultBean) {
                                try {
                                    onSearchSuccess(statusCode, searchResultBean, isRefresh);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(results != null) {
            // Loads only once the scroll has come to rest after reaching the end. The trigger is
            // cleared first, so one stop sends at most one request.
            if(scrollState == SCROLL_STATE_IDLE && loadMoreTriggered) {
                loadMoreTriggered = false;
                if(hasNext && idle) {
                    requestPage(false);
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(results != null) {
            // Triggers when the last item is visible and the content is longer than what fits on
            // screen. For example, 14 + 6 == 20 with 20 > 6 triggers, but a short list of 4 items
            // that are all visible gives 4 > 4, which is false, so that list never loads more by
            // scrolling.
            if ((firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && totalItemCount > visibleItemCount) {
                loadMoreTriggered = true;
            } else {
                loadMoreTriggered = false;
            }
            if(loadMoreTriggered) {
                // The footer is only made visible here; reload hides it again.
                loadMoreView.setVisibility(View.VISIBLE);
            }
            updateEmptyView();
        }
    }

    /**
     * Acts only after the adapter has created its empty view: while results is null or empty, that
     * view is bound to the grid and shown.
     */
    private void updateEmptyView() {
        if(adapter != null && adapter.emptyView != null) {
            if(results == null || results.isEmpty()) {
                EmptyViewBinder.bind(gridView, adapter.emptyView);
                adapter.emptyView.show(true);
            }
        }
    }
}
