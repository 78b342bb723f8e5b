/*
 * Shows one category's deals, passed in the arguments, as a paged list with pull-to-refresh,
 * fetched 20 at a time with the current sort value. A sort row in the list header and a separate
 * tab bar forward tab picks to each other. A sort change, refresh or login event resets to page 1,
 * empties the list and reloads. Stopping a scroll at the bottom of the list fetches the next page.
 * The fragment's deals list is shared state that the inner adapter reads on every call, while
 * loadDeals uses canLoadMore and a serial counter to block overlapping requests and drop stale
 * answers.
 */
package com.norvonix.partner.fragment;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.activity.DetailActivity;
import com.norvonix.partner.bean.Deal;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.LoginEvent;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.fragment.sort.AppUtils2;
import com.norvonix.partner.fragment.sort.CategoryHeadLayout;
import com.norvonix.partner.fragment.sort.DataCallback;
import com.norvonix.partner.fragment.sort.DealResponse;
import com.norvonix.partner.fragment.sort.IndexListener;
import com.norvonix.partner.fragment.sort.SortTabLayout;
import com.norvonix.partner.util.DisplayUtils;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.TagTextHelper;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class CategoryFragment extends BaseFragment implements SortTabLayout.OnSortSelectListener, DataCallback<DealResponse>, IndexListener {

    /**
     * May hold null placeholders appended by addLoadMoreItem. Refresh and login replace the list
     * object, while clear and sort changes empty the same object in place.
     */
    private List<Deal.ResultsBean> deals = new ArrayList<Deal.ResultsBean>();

    private ListView listView;

    private DealAdapter adapter;

    private CommonLoadMoreView loadMoreView;

    /**
     * One-based page number sent as page_no; it is advanced only by an answer with has_next, so it
     * names the next page to fetch.
     */
    private int page = 1;

    private boolean canLoadMore = true;

    /**
     * Set by onScroll and cleared by the next idle scroll state, so one scroll to the bottom
     * triggers at most one load.
     */
    private boolean atListEnd = false;

    /**
     * Each request captures the incremented value; for example, a sort change sends request 3
     * while request 2 is in flight, so the answer to 2 no longer matches and is dropped.
     */
    private int loadSerial = 0;

    private PtrClassicFrameLayout refreshLayout;

    private CategoryHeadLayout headLayout;

    private SortTabLayout sortTabLayout;

    /**
     * Default value sent as the sort parameter until a tab sort change replaces it.
     */
    private String sortType = "zonghe";

    /**
     * The category string is read back under "category" by initViews, loadDeals as the channel
     * parameter, and updateSortVisibility.
     */
    public static CategoryFragment newInstance(String category) {
        CategoryFragment fragment = new CategoryFragment();
        Bundle bundle = new Bundle();
        bundle.putString("category", category);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_category;
    }

    @Override
    protected void initViews() {
        refreshLayout = contentView.findViewById(R.id.ptr_frame);
        refreshLayout.setPullToRefresh(true);
        listView = contentView.findViewById(R.id.list_view);
        sortTabLayout = contentView.findViewById(R.id.sort);
        // The header is a list row, so its sort layout scrolls with the deals, and its position
        // drives updateSortVisibility.
        headLayout = new CategoryHeadLayout(getContext(), getArguments().getString("category"));
        headLayout.setOnSortSelectListener(this);
        adapter = new DealAdapter(getContext());
        listView.addHeaderView(headLayout);
        headLayout.setCategoryId(getArguments().getString("category"));
        // Header picks reach the fragment's onTabSelected, which selects the same tab here; picks
        // here select it in the header, keeping both rows in step.
        sortTabLayout.setOnSortSelectListener(new SortTabLayout.OnSortSelectListener() {
            @Override
            public void onTabSelected(int index) {
                try {
                    headLayout.getSortLayout().selectTab(index);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSortChanged(String sortType) {
                // The list is cleared in place, so the adapter keeps reading the same object;
                // canLoadMore is set first so loadDeals passes its guard.
                page = 1;
                canLoadMore = true;
                CategoryFragment.this.sortType = sortType;
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadDeals();
            }
        });
        // The footer's loading, no-more and error states are switched by loadDeals and its
        // callbacks.
        loadMoreView = new CommonLoadMoreView(getContext());
        listView.addFooterView(loadMoreView);
        loadMoreView.showLoading();
        listView.setAdapter(adapter);
        refreshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {

                // canLoadMore is forced true so the refresh is not blocked by a request still in
                // flight; that request's answer is dropped by the serial check.
                page = 1;
                canLoadMore = true;
                // The adapter reads this field on every call, so swapping in a new list takes
                // effect at the notify that follows.
                deals = new ArrayList<Deal.ResultsBean>();
                adapter.notifyDataSetChanged();
                loadDeals();

            }

        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //停止滚动且已到底部时加载下一页
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atListEnd) {
                    atListEnd = false;
                    if (canLoadMore) {
                        loadDeals();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (deals != null) {
                    //检测滑动到底部时加载更多
                    atListEnd = (firstVisibleItem + visibleItemCount == totalItemCount) && totalItemCount > 0 && totalItemCount > visibleItemCount;
                    if (atListEnd) {
                        loadMoreView.setVisibility(View.VISIBLE);
                    }
                    // Runs on every scroll callback, so the tab bar follows the header's sort row
                    // as it moves.
                    updateSortVisibility();
                    CategoryFragment.this.showEmptyGuide();
                }
            }
        });
        // newInstance does not set "showTob", and Bundle.getBoolean returns false for a missing
        // key, so the bar starts visible unless a caller adds the flag.
        if (getArguments().getBoolean("showTob")) {
            sortTabLayout.setVisibility(View.GONE);
        } else {
            sortTabLayout.setVisibility(View.VISIBLE);
        }
        // First page load; canLoadMore starts true and page starts at 1.
        loadDeals();
    }

    /**
     * Does nothing until the adapter has created its empty guide view and the deals list is empty.
     */
    private void showEmptyGuide() {
        if (adapter != null && adapter.emptyGuideView != null && (deals == null || deals.isEmpty())) {
            EmptyViewBinder.bind(listView, adapter.emptyGuideView);
            adapter.emptyGuideView.show(true);
        }
    }

    /**
     * Reached through the event bus after registration in onCreate; it resets paging the same way
     * as pull-to-refresh.
     */
    @Subscribe
    public void answerLoginResultEvent(LoginEvent event) {
        page = 1;
        canLoadMore = true;
        deals = new ArrayList<Deal.ResultsBean>();
        adapter.notifyDataSetChanged();
        loadDeals();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy so the bus stops calling this fragment after it is
        // destroyed.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    private void loadDeals() {
        // canLoadMore doubles as the in-flight guard. It is cleared before the request is sent, so
        // repeated scroll events cannot start a second request. Only a response with has_next sets
        // it back. After a failure or the last page it stays false until a refresh, login or sort
        // change resets it. Those send a new request while one may be in flight; only the answer
        // to the latest request is used.
        if (canLoadMore) {
            canLoadMore = false;
            loadMoreView.showLoading();
            final int serial = ++loadSerial;

            // Sends page_no from page, so successive answers with has_next fetch pages 1, 2, 3 in
            // order.
            HttpClient.with(getContext())
                    .get()
                    .url(ApiUrls.dealsVariantUrl)
                    .addParam("channel", getArguments().getString("category"))
                    .addParam("page_size", "20")
                    .addParam("page_no", page + "")
                    .addParam("sort", sortType)
                    .execute(new ResponseCallback<Deal>() {
                        @Override
                        public void onSuccess(int httpCode, Deal response) {
                            // Only the answer to the latest request may change the list or paging
                            // state.
                            if (serial != loadSerial) {
                                return;
                            }
                            refreshLayout.refreshComplete();
                            // If reading the answer throws before canLoadMore is set, the flag
                            // stays false and paging stops until a refresh, login or sort change.
                            try {
                                if (response.getMeta().isHas_next()) {
                                    page++;
                                    canLoadMore = true;
                                } else {
                                    canLoadMore = false;
                                    loadMoreView.showNoMore();
                                }
                                // Appended to the shared list, so page 2 follows page 1 without
                                // clearing.
                                deals.addAll(response.getResults());
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int httpCode, String error) {
                            if (serial != loadSerial) {
                                return;
                            }
                            refreshLayout.refreshComplete();
                            // canLoadMore stays false after a failure, so scrolling does not
                            // retry; the footer shows the error state instead.
                            loadMoreView.showError();
                        }
                    });

        }
    }


    /**
     * The trailing placeholder is removed before new deals are appended, so the null does not
     * remain between pages; null or empty results leave the list as it is.
     */
    @Override
    public void onData(DealResponse dealResponse) {
        refreshLayout.refreshComplete();
        if (adapter.isLoadingMore()) {
            adapter.removeLoadMoreItem();
        }
        if (dealResponse != null) {
            List<Deal.ResultsBean> results = dealResponse.results;
            if (results != null && results.size() != 0) {
                if (page == 1) {
                    adapter.clear();
                }
                adapter.addDeals(results);
            }
        }
    }

    @Override
    public void onFailure(String error) {
        refreshLayout.refreshComplete();
        if (adapter.isLoadingMore()) {
            adapter.removeLoadMoreItem();
        }
    }

    /**
     * Unlike onData, this only ends the refresh and drops the placeholder; it adds no deals.
     */
    @Override
    public void onDealsLoaded(DealResponse dealResponse) {
        refreshLayout.refreshComplete();
        if (adapter.isLoadingMore()) {
            adapter.removeLoadMoreItem();
        }
    }

    @Override
    public void onIndexChanged(int index) {

    }

    @Override
    public void onIndexSelected(int index) {
        // Adds the placeholder before loading, so onData or onFailure can remove it. The page
        // was already advanced by the answer that had has_next.
        adapter.addLoadMoreItem();
        loadDeals();
    }

    @Override
    public void onTabSelected(int index) {
        sortTabLayout.selectTab(index);
    }

    @Override
    public void onSortChanged(String sort) {
        page = 1;
        canLoadMore = true;
        sortType = sort;
        adapter.clear();
        adapter.notifyDataSetChanged();
        loadDeals();
    }

    private void updateSortVisibility() {
        // The bar shows only while the header's sort row has scrolled to within 90dp of the top
        // and the category is not "zonghe"; otherwise it is hidden.
        if (DisplayUtils.getViewTop(getContext(), headLayout.getSortLayout()) <= DisplayUtils.dpToPx(getContext(), 90.0F) && !getArguments().getString("category").equals("zonghe")) {
            sortTabLayout.setVisibility(View.VISIBLE);
        } else {
            sortTabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each row maps to one entry of the fragment's deals list, and getView binds that deal into a
     * recycled row through ViewHolder.
     */
    private class DealAdapter extends BaseAdapter {

        public static final int ITEM_TYPE = 1;
        private boolean refreshing;
        private boolean loadingMore;
        private Context context;
        private LayoutInflater inflater;
        private int itemWidth;
        public EmptyGuideCommonView emptyGuideView;

        public DealAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Half the screen width minus 8dp; on a 1080px wide screen that is 540 minus the pixel
            // size of 8dp.
            itemWidth = dm.widthPixels / 2 - AppUtils2.dpToPx(context, 8);

        }

        public void addDeals(List<Deal.ResultsBean> deals) {
            CategoryFragment.this.deals.addAll(deals);
            notifyDataSetChanged();
        }
        public void clear() {
            CategoryFragment.this.deals.clear();
            notifyDataSetChanged();
        }

        public void addRefreshItem() {
            refreshing = true;
            CategoryFragment.this.deals.add(null);
            notifyDataSetChanged();
        }

        /**
         * The null placeholder stays last until removeLoadMoreItem, and loadingMore tells onData
         * and onFailure to remove it.
         */
        public void addLoadMoreItem() {
            loadingMore = true;
            CategoryFragment.this.deals.add(null);
            notifyDataSetChanged();
        }

        public void removeLoadMoreItem() {
            // Removes whatever entry is last, so it must run before new deals are appended, and
            // the list must not be empty.
            CategoryFragment.this.deals.remove(CategoryFragment.this.deals.size() - 1);
            notifyDataSetInvalidated();
            loadingMore = false;
        }

        public boolean isLoadingMore() {
            return loadingMore;
        }


        @Override
        public int getCount() {
            return CategoryFragment.this.deals.size();
        }

        @Override
        public Object getItem(int position) {
            return CategoryFragment.this.deals.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id, so ids are not stable across clears or reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            // An empty list gets the shared guide view in place of a deal row, created once and
            // reused.
            if (CategoryFragment.this.deals.isEmpty()) {
                if (emptyGuideView == null) {
                    emptyGuideView = new EmptyGuideCommonView(getContext());
                }
                emptyGuideView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyGuideView.show(true);
                view = emptyGuideView;
            } else {
                ViewHolder holder;
                // A new row is inflated only when none is recycled; otherwise the holder stored in
                // the row's tag is reused.
                if (convertView == null) {
                    holder = new ViewHolder();
                    view = LayoutInflater.from(getContext()).inflate(R.layout.item_category_list, null);
                    holder.image = view.findViewById(R.id.img);
                    holder.title = view.findViewById(R.id.title);
                    holder.couponInfo = view.findViewById(R.id.coupon_info);
                    holder.finalPrice = view.findViewById(R.id.zk_final_price);
                    holder.volume = view.findViewById(R.id.volume);
                    holder.couponPrice = view.findViewById(R.id.coupon_price);
                    holder.useQuanPrice = view.findViewById(R.id.use_quan_price);
                    holder.zhuanPrice = view.findViewById(R.id.zhuan_price);
                    view.setTag(holder);
                } else {
                    view = convertView;
                    holder = (ViewHolder) view.getTag();
                }
                ImageLoader.getInstance().display(holder.image, deals.get(position).getPic_url());
                TagTextHelper.setTextWithTag(holder.title, deals.get(position).getUser_type() == 1 ? R.drawable.ic_tmail : -1, deals.get(position).getTitle());
                holder.couponInfo.setText(deals.get(position).getItem_description());
                holder.finalPrice.setText("￥" + deals.get(position).getZk_final_price());
                // The strike-through flag is OR-ed into the paint flags, so setting it again on
                // recycled rows keeps it on.
                holder.finalPrice.getPaint().setFlags(holder.finalPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                holder.volume.setText("月销" + deals.get(position).getVolume());
                holder.couponPrice.setText(deals.get(position).getCoupon_price() + "元券");
                holder.useQuanPrice.setText("￥" + deals.get(position).getUse_quan_price());
                // Partners see the earnings amount; other users see the coupon value as
                // a saving.
                if (BaseApplication.isPartnerRole()) {
                    holder.zhuanPrice.setText("赚" + deals.get(position).getZhuan_price());
                } else {
                    holder.zhuanPrice.setText("省" + deals.get(position).getCoupon_price());
                }
                // The listener captures this row's position, so after recycling the row opens the
                // deal bound last, keyed by its num_iid.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DetailActivity.start(getContext(), deals.get(position).getNum_iid() + "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            return view;
        }

    }

    /**
     * Caches a row's child views and is stored as the row's tag, so getView skips findViewById for
     * recycled rows.
     */
    private final class ViewHolder {
        TextView title;
        ImageView image;
        TextView couponInfo;
        TextView finalPrice;
        TextView volume;
        TextView couponPrice;
        TextView useQuanPrice;
        TextView zhuanPrice;
    }
}
