/*
 * Shows a paged list of partner records fetched from ApiUrls.myPartnerUrl, twenty rows per
 * request, with a count label and an empty-state view. The activity and PartnerAdapter share the
 * results list: requestData appends each page to it, and the adapter renders from it. Two triggers
 * call requestData: a pull-to-refresh, which resets paging and swaps in a new list, and a scroll
 * that comes to rest at the bottom. The canLoadMore flag blocks overlapping requests and stops
 * paging after the last page, and the list reference captured per request discards replies that
 * arrive after a refresh.
 */
package com.norvonix.partner.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvonix.partner.BaseActivity;
import com.norvonix.partner.R;
import com.norvonix.partner.bean.MyVip;
import com.norvonix.partner.config.ApiUrls;
import com.norvonix.partner.framework.http.HttpClient;
import com.norvonix.partner.framework.http.callback.ResponseCallback;
import com.norvonix.partner.framework.image.ImageLoader;
import com.norvonix.partner.util.EmptyViewBinder;
import com.norvonix.partner.util.StringUtils;
import com.norvonix.partner.view.CommonLoadMoreView;
import com.norvonix.partner.view.EmptyGuideCommonView;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.ArrayList;
import java.util.List;

public class CmPartnerActivity extends BaseActivity{
    private TextView      totalInfoView;
    private ListView           listView;
    private ImageView      backButton;
    private TextView        titleView;
    private PartnerAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    private CommonLoadMoreView loadMoreView;

    /**
     * Next page number to ask for, starting at 1; it only advances after a successful reply
     * reports another page.
     */
    private int page = 1;
    /**
     * Cleared when a request starts and set again only when a reply says more pages exist, so it
     * serves as both an in-flight guard and a has-more flag.
     */
    private boolean canLoadMore = true;
    /**
     * Written by onScroll and consumed by onScrollStateChanged, so a load fires when scrolling
     * stops at the bottom rather than on every scroll frame.
     */
    private boolean atBottom = false;
    /**
     * The adapter reads this list directly; a refresh replaces the object rather than clearing it,
     * and requestData compares references to notice that.
     */
    private List<MyVip.ResultsBean> results = new ArrayList<MyVip.ResultsBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmvip);
        // initViews must run first, because it assigns titleView and backButton, used just below,
        // and loadMoreView, which requestData touches.
        initViews();

        if (getIntent().hasExtra("title")) {
            titleView.setText(StringUtils.format(getIntent().getStringExtra("title")));
        } else {
            titleView.setText("我的合伙人");
        }
        initBackButton();
        
        requestData();
    }

    private void initViews() {
        backButton = findViewById(R.id.back);
        listView  = findViewById(R.id.list_view);
        titleView = findViewById(R.id.title);
        adapter = new PartnerAdapter();
        listView.setAdapter(adapter);
        totalInfoView = findViewById(R.id.total_info);

        ptrFrame = findViewById(R.id.ptr_frame);
        ptrFrame.setPullToRefresh(true);
        ptrFrame.setPtrHandler(new PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // canLoadMore is forced back to true so this request goes out even if an older
                // page request is still pending; that older reply then fails the reference check
                // in requestData, because results is now a new list.
                page = 1;
                canLoadMore = true;
                results = new ArrayList<MyVip.ResultsBean>();
                requestData();
            }
        });

        loadMoreView = new CommonLoadMoreView(getActivityContext());
        listView.addFooterView(loadMoreView);
        loadMoreView.showLoading();
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle state with the bottom reached triggers a load, and atBottom is
                // cleared first so that a single stop asks for at most one page.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && atBottom) {
                    atBottom = false;
                    if (canLoadMore) {
                        requestData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                if (results == null) {
                    return;
                }
                // the last item is visible and the list is longer than the screen
                atBottom = (firstVisibleItem + visibleItemCount == totalItemCount
                        && (totalItemCount > 0) && totalItemCount > visibleItemCount);
                if (atBottom) {
                    loadMoreView.setVisibility(View.VISIBLE);
                }
                showEmptyViewIfEmpty();
            }
        });
    }

    /**
     * Binds the adapter's empty view to the list and shows it; it does nothing until that view
     * exists, or while rows are loaded.
     */
    private void showEmptyViewIfEmpty() {
        if (adapter == null) {
            return;
        }
        if (adapter.emptyView == null) {
            return;
        }
        if (results != null && !results.isEmpty()) {
            return;
        }
        EmptyViewBinder.bind(listView, adapter.emptyView);
        adapter.emptyView.show(true);
    }

    private void initBackButton() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CmPartnerActivity.this.finish();
            }
        });
    }

    /**
     * Fetches page number page and appends the reply to results. A call while canLoadMore is false
     * returns at once, so a scroll stop during a pending request or after the last page sends
     * nothing.
     */
    private void requestData() {
        if (!canLoadMore) {
            return;
        }

        canLoadMore = false;
        loadMoreView.showLoading();
        // A pull swaps in a new list, so an answer for the list asked for before it is dropped.
        final List<MyVip.ResultsBean> requested = results;

        HttpClient.with(getActivityContext())
                .get()
                .url(ApiUrls.myPartnerUrl)
                .addParam("page_size", "20")
                .addParam("page_no", "" + page)
                .execute(new ResponseCallback<MyVip>() {
                    @Override
                    public void onSuccess(int code, MyVip result) {
                        if (requested != results) {
                            return;
                        }
                        // Any exception while reading result or updating views is logged, and the
                        // steps after the one that threw are skipped.
                        try {
                            ptrFrame.refreshComplete();
                            // True moves page on and reopens loading; false keeps loading closed
                            // and switches the footer to its no-more state.
                            if (result.getMeta().isHas_next()) {
                                page++;
                                canLoadMore = true;
                            } else {
                                canLoadMore = false;
                                loadMoreView.showNoMore();
                            }
                            // Rows are appended rather than replaced, so earlier pages stay above
                            // the new one.
                            results.addAll(result.getResults());
                            // Counts every row loaded since the last refresh.
                            totalInfoView.setText("共" + results.size() + "位合伙人");
                            adapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        if (requested != results) {
                            return;
                        }
                        // canLoadMore stays false here, so scrolling will not retry the failed
                        // page; a pull-to-refresh resets it.
                        ptrFrame.refreshComplete();
                        totalInfoView.setText("共0位合伙人");
                    }
                });
    }

    /**
     * Renders results with the item_myvip row layout, or the shared empty view while no rows are
     * loaded.
     */
    private class PartnerAdapter extends BaseAdapter {

        public EmptyGuideCommonView emptyView;

        @Override
        public int getCount() {
            return results.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The empty view is built once and reused. showEmptyViewIfEmpty only acts after this
            // instance exists.
            if (results.isEmpty()) {
                if (emptyView == null) {
                    emptyView = new EmptyGuideCommonView(getActivityContext());
                }
                emptyView.setEmptyType(EmptyGuideCommonView.TYPE_NO_DATA);
                emptyView.show(true);
                return emptyView;
            }

            PartnerViewHolder holder;

            // A recycled row already carries its holder in its tag, so inflation and the three
            // lookups happen only for new rows.
            if (convertView == null) {
                holder = new PartnerViewHolder();
                convertView = LayoutInflater.from(getActivityContext()).inflate(R.layout.item_myvip, null);
                holder.titleView = convertView.findViewById(R.id.title);
                holder.dateView  = convertView.findViewById(R.id.date_info);
                holder.avatarView = convertView.findViewById(R.id.avatar);
                convertView.setTag(holder);
            } else {
                holder = (PartnerViewHolder) convertView.getTag();
            }

            holder.titleView.setText(results.get(position).getTitle());
            holder.dateView.setText(results.get(position).getDate_info());
            // A null or empty avatar URL falls back to the bundled ic_av drawable.
            if (TextUtils.isEmpty(results.get(position).getAvatar())) {
                ImageLoader.getInstance().displayResource(holder.avatarView, R.drawable.ic_av, 180, 0);
            } else {
                ImageLoader.getInstance().displayUrl(holder.avatarView, results.get(position).getAvatar(), 180, 0);
            }

            return convertView;
        }
    }

    /**
     * Caches a row's child views so getView does not look them up again each time the row is
     * reused.
     */
    private final class PartnerViewHolder {

        TextView titleView;
        TextView dateView;
        ImageView avatarView;
    }
}
