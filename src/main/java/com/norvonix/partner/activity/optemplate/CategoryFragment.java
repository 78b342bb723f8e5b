/*
 * Shows one category's products in a two-column pull-to-refresh grid, fetched page by page from
 * the hot-sell endpoint sorted by sales. onCreate reads the category from the arguments and
 * registers on the event bus. initViews then wires the refresh handler, a header, a load-more
 * footer and CategoryAdapter, and posts an automatic refresh. Pull-to-refresh, footer taps and
 * scroll-to-bottom all go through loadData, which lets only one request run at a time through
 * canRequest and advances page on each 200 response. The adapter reads the fragment's results and
 * hasNext directly, so every change to them is followed by notifyDataSetChanged.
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
import com.norvonix.partner.BaseApplication;
import com.norvonix.partner.BaseFragment;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.Category;
import com.norvonix.partner.bean.Couponbrand;
import com.norvonix.partner.browser.UrlRouter;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.event.EventBus;
import com.norvonix.partner.event.MessageEvent;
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
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener,
        AdapterView.OnItemClickListener {
    private HomeHeaderView headerView;

    private GridViewWithHeaderAndFooter gridView;

    private CategoryAdapter adapter;

    private CommonLoadMoreView loadMoreView;

    /**
     * Unpacked from the "category_bean" argument; its id is both the category_id request filter
     * and the key that bus events are matched against.
     */
    private Category.CategoryBean category;

    /**
     * Stays null until the first 200 response. The adapter shows zero cells and the scroll
     * callbacks do nothing while it is null. An empty list is different: it renders the single
     * empty-view cell.
     */
    private List<Couponbrand.ResultsBean> results;

    private PtrClassicFrameLayout ptrLayout;

    /**
     * Used only to post the delayed initial refresh.
     */
    private Handler handler = new Handler();

    /**
     * Next page_no to request, starting at 1; it goes up after every 200 response and is set back
     * to 1 only in the pull-to-refresh handler.
     */
    private int page = 1;

    private final int pageSize = 20;

    /**
     * Taken from meta.has_next of the last 200 response; it becomes false when meta is absent.
     */
    private boolean hasNext = true;

    /**
     * Set by onScroll while the last row is visible, and consumed by onScrollStateChanged once the
     * scroll settles.
     */
    private boolean atBottom = false;

    /**
     * Cleared when a request starts and set again by the callbacks; while it is false, loadData
     * returns without sending anything.
     */
    private boolean canRequest = true;

    /**
     * The fragment has to be built here, because readArguments reads getArguments() in onCreate
     * without a null check.
     */
    public static CategoryFragment newInstance(Category.CategoryBean category) {

        CategoryFragment fragment = new CategoryFragment();
        Bundle args = new Bundle();
        args.putSerializable("category_bean", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the unregister in onDestroy, so bus events reach this fragment for its whole
        // lifetime, not just while it is visible.
        EventBus.getInstance().register(this);
        readArguments();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_category;
    }

    @Override
    public void onPageVisible() {

    }

    @Override
    protected void initViews() {
        gridView = contentView.findViewById(R.id.fragment_home_category_recy);
        ptrLayout = contentView.findViewById(R.id.fragment_home_category_ptr);
        gridView.setNumColumns(2);
        gridView.setOnScrollListener(this);

        ptrLayout.setPullToRefresh(true);
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Reset here because loadData never resets page itself; not while a request is in
                // flight, which loadData drops, so that request's page still counts.
                if (canRequest) {
                    page = 1;
                }
                loadData(true);
            }
        });
        // Starts the first load through the ptr layout, so it takes the same onRefreshBegin path
        // as a manual pull, with page reset to 1.
        scheduleRefresh();

        headerView = new HomeHeaderView(getContext());
        gridView.addHeaderView(headerView);

        loadMoreView = new CommonLoadMoreView(getContext());
        // The footer tap is also the retry after a failure: onFailure leaves page unchanged, so
        // the same page is requested again. loadData checks canRequest here, but not hasNext.
        loadMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData(false);
            }
        });
        // Stays hidden until the first successful response, or until onScroll finds the grid at
        // its bottom.
        loadMoreView.setVisibility(View.GONE);
        gridView.addFooterView(loadMoreView);

        adapter = new CategoryAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    private void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ptrLayout.autoRefresh(false, 200);
            }
        }, 300);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private void readArguments() {
        category = (Category.CategoryBean) getArguments().getSerializable("category_bean");
    }

    /**
     * 事件对应当前分类时刷新列表
     */
    @Subscribe
    public void answerRefreshHeaderViewEvent(MessageEvent event) {
        // This only redraws the cells from the current results; no new request is made.
        if (adapter != null && category != null && event.message.equals(category.getCategory_id())) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 请求分类详情数据
     *
     * @param refresh true表示下拉刷新，false表示上拉加载更多
     */
    private void loadData(final boolean refresh) {
        // The footer switches to loading before the gate check, so a call dropped by the gate
        // still shows the loading state.
        loadMoreView.showLoading();
        if (!canRequest) {
            return;
        }
        canRequest = false;
        // Asks for pageSize (20) items of page_no = page, sorted sales_desc and filtered to this
        // category. The request is tagged with the fragment.
        HttpClient.with(getActivity())
                .get()
                .url(ApiUrls.hotSellUrl)
                .addParam("page_size", String.valueOf(pageSize))
                .addParam("page_no", String.valueOf(page))
                .addParam("sort", "sales_desc")
                .addParam("category_id", category.getCategory_id())
                .tag(this)
                .execute(new ResponseCallback<Couponbrand>() {
                    @Override
                    public void onSuccess(int code, Couponbrand response) {
                        try {
                            // The refresh indicator stops on any success callback, before the
                            // status code is checked.
                            ptrLayout.refreshComplete();
                            if (code == 200) {
                                // The first response is taken as is, even when it is empty. After
                                // that, an empty page clears the list on refresh and leaves it as
                                // it is on load-more. A non-empty page replaces the list on
                                // refresh, and on load-more only items not already present (by
                                // equals) are appended. Example: results A,B plus a load-more page
                                // B,C gives A,B,C.
                                if (results == null) {
                                    results = response.getResults();
                                } else {
                                    if (response.getResults() == null || response.getResults().size() <= 0) {
                                        if (refresh) {
                                            results = new ArrayList<Couponbrand.ResultsBean>();
                                        }
                                    } else {
                                        if (refresh) {
                                            results = response.getResults();
                                        } else {
                                            for (Couponbrand.ResultsBean item : response.getResults()) {
                                                if (!results.contains(item)) {
                                                    results.add(item);
                                                }
                                            }
                                        }
                                    }
                                }
                                // Goes up even for an empty page. Example: after loading pages 1
                                // to 3, page is 4; a refresh sets it to 1, requests page 1 and
                                // leaves it at 2.
                                page++;
                                hasNext = response.getMeta() != null && response.getMeta().isHas_next();
                                adapter.notifyDataSetChanged();
                                // Once any page has loaded, the footer stays visible. It shows
                                // loading while more pages exist, since scrolling will fetch them,
                                // and no-more otherwise.
                                loadMoreView.setVisibility(View.VISIBLE);
                                if (hasNext) {
                                    loadMoreView.showLoading();
                                } else {
                                    loadMoreView.showNoMore();
                                }
                            }
                            // This runs for any success code. A non-200 response leaves results,
                            // page and hasNext unchanged.
                            canRequest = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String error) {
                        // The gate reopens and the footer switches to its error state. Tapping the
                        // footer then repeats loadData(false) for the page that failed.
                        canRequest = true;
                        ptrLayout.refreshComplete();
                        loadMoreView.showError();
                    }
                });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (headerView != null) {
            // Forwards the fragment's pause and resume to the header view once initViews has
            // created it.
            headerView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.resume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Before the first successful load, scroll state changes are ignored.
        if (results == null) {
            return;
        }
        // Load-more waits until the scroll is idle. atBottom is consumed here, so one stop at the
        // bottom triggers at most one request, and only if more pages exist and none is in flight.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (atBottom) {
                atBottom = false;
                if (hasNext && canRequest) {
                    loadData(false);
                }
            }
        }
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (results == null) {
            return;
        }
        // The grid counts as at its bottom when the last visible position reaches the total and
        // the content is taller than the screen. Example: total 24, first 18, visible 6 gives
        // true. A short list with total 6 and visible 6 is never at bottom, so it never
        // auto-loads.
        if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0 && totalItemCount > visibleItemCount) {
            atBottom = true;
        } else {
            atBottom = false;
        }
        if (atBottom) {
            loadMoreView.setVisibility(View.VISIBLE);
        }
        // Runs on every scroll callback; it has an effect only after getView has created the
        // adapter's empty view.
        showEmptyGuide();
    }


    /**
     * 展现空页面
     */
    private void showEmptyGuide() {
        // adapter.emptyView exists only after getView has drawn the empty cell at least once.
        if (adapter != null && adapter.emptyView != null) {
            if (results == null || results.isEmpty()) {
                EmptyViewBinder.bind(gridView, adapter.emptyView);
                adapter.emptyView.show(true);
            }
        }
    }

    /**
     * Binds the fragment's results into two-column product cells. An empty list becomes one shared
     * empty-guide cell.
     */
    public class CategoryAdapter extends BaseAdapter {
        private static final int TYPE_NONE = 0x0;
        private static final int TYPE_ITEM = 0x1;
        private static final int TYPE_FOOTER = 0x2;
        private static final int TYPE_EXTRA = 0x3;

        private LayoutInflater inflater;

        public CategoryAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero cells means the grid shows only its header and footer before the first load.
            if (results == null) {
                return 0;
            }
            // An empty list has one cell, the empty view.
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
            // An empty or null list maps to TYPE_NONE. Position results.size() maps to TYPE_FOOTER
            // while hasNext is true. Every other position maps to TYPE_ITEM.
            if (results == null || results.isEmpty()) {
                return TYPE_NONE;
            }
            if (results != null && position == results.size() && hasNext) {
                return TYPE_FOOTER;
            }
            return TYPE_ITEM;
        }

        /**
         * Created lazily the first time an empty list is drawn, then reused. showEmptyGuide reads
         * it from the fragment.
         */
        public EmptyGuideCommonView emptyView;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (results == null) {
                return new View(getContext());
            }
            if (results.isEmpty()) {
                // The single empty cell reuses one view instance across redraws instead of
                // inflating a new one.
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                return emptyView;
            }
            return bindDealView(convertView, position);
        }

        private View bindDealView(View convertView, final int position) {
            CategoryViewHolder holder;
            // Views are looked up once per inflation and kept in the tag, so a recycled
            // convertView skips the lookups.
            if (convertView == null) {
                holder = new CategoryViewHolder();
                convertView = inflater.inflate(R.layout.item_homecategoryfragment_deal, null);
                holder.title = convertView.findViewById(R.id.item_homecategoryfragment_deal_title);
                holder.price = convertView.findViewById(R.id.item_homecategoryfragment_deal_price);
                holder.volume = convertView.findViewById(R.id.item_homecategoryfragment_deal_volume);
                holder.rate = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate);
                holder.rateLabel = convertView.findViewById(R.id.item_homecategoryfragment_deal_rate_left);
                holder.image = convertView.findViewById(R.id.item_homecategoryfragment_deal_img);
                // The image height is half the screen width minus 7.5 dp in pixels, which keeps
                // the two columns of images about square. Example: screenWidth 1080 with 7.5 dp
                // converting to 22 px gives 518 px.
                holder.image.getLayoutParams().height = DisplayUtils.screenWidth / 2 - DisplayUtils.dpToPx(getContext(), 7.5f);
                holder.container = convertView.findViewById(R.id.item_homecategoryfragment_deal_container);
                holder.ticket = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket);
                holder.ticketLayer = convertView.findViewById(R.id.item_homecategoryfragment_deal_ticket_layer);
                convertView.setTag(holder);
            } else {
                holder = (CategoryViewHolder) convertView.getTag();
            }

            final Couponbrand.ResultsBean item = results.get(position);
            // 天猫商品在标题前加图标
            if (item.getUser_type() == 1) {
                TagTextHelper.setTextWithTag(holder.title, R.drawable.icon_tmail, item.getTitle());
            } else {
                holder.title.setText(item.getTitle());
            }
            // The main price comes from use_quan_price; the ticket line shows zk_final_price.
            holder.price.setText("¥" + item.getUse_quan_price());
            holder.volume.setText("月销" + item.getVolume());
            holder.ticket.setText("在售价¥" + item.getZk_final_price());

            // The label text and both visibilities are set on every bind, because a recycled cell
            // still holds the previous item's values.
            holder.rateLabel.setText("");
            // The partner role shows getZhuan_price with one label, and other roles show
            // getCoupon_price with another. An empty value hides the amount and its label.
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

            // A new listener is set on each bind so it captures this position's item. The item's
            // url opens through UrlRouter, and an empty url does nothing.
            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("item", String.valueOf(item.getNum_iid()));

                    if (!TextUtils.isEmpty(item.getUrl())) {
                        UrlRouter.open(getContext(), item.getUrl());
                    }
                }
            });
            // The image is requested on every bind, so a recycled cell's ImageView gets the new
            // item's picture.
            ImageLoader.getInstance().display(holder.image, item.getPic_url());
            return convertView;
        }

        private final class CategoryViewHolder {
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
